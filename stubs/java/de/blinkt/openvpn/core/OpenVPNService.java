/* Stand-in for the OpenVPN library's service: only the status the app asks for. */
package de.blinkt.openvpn.core;

public class OpenVPNService {
    /** The name of the last state reported, NOPROCESS before any start. */
    public static String getStatus() {
        return VpnStatus.lastState;
    }
}
