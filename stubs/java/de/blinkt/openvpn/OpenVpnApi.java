/*
 * Stand-in for the OpenVPN library's OpenVpnApi, which no registry serves. A VPN engine cannot run
 * here: this keeps the profile it is handed and reports the states a running engine reports.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenVpnApi {
    private static final Pattern REMOTE = Pattern.compile("(?m)^\\s*remote\\s+(\\S+)\\s+\\d+");

    /** Runs the profile: keeps it as "running" in the "openvpn" preferences and reports CONNECTED. */
    public static void startVpn(Context context, String config, String name, String user, String pass)
            throws RemoteException {
        Matcher remote = REMOTE.matcher(config);
        if (!remote.find())
            throw new RemoteException("No remote HOST PORT line in profile " + name);
        context.getSharedPreferences("openvpn", Context.MODE_PRIVATE).edit()
                .putString("running", config).commit();
        VpnStatus.updateStateString("CONNECTED", "Connected: SUCCESS," + remote.group(1),
                ConnectionStatus.LEVEL_CONNECTED);
    }
}
