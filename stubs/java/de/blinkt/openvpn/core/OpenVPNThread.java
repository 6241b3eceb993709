/* Stand-in for the OpenVPN library's engine thread: stopping it ends the running profile. */
package de.blinkt.openvpn.core;

public class OpenVPNThread {
    public static void stop() {
        VpnStatus.updateStateString("NOPROCESS", "No process running.", ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
