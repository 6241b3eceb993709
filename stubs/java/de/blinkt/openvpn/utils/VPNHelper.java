/*
 * Stand-in for the OpenVPN library's VPNHelper, which fetches the server list. It reads the list
 * from servers.json in the app's assets, shipped in stubs/assets.
 */
package de.blinkt.openvpn.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class VPNHelper {
    private final Context context;

    public VPNHelper(Context context) {
        this.context = context;
    }

    /** The server list as JSON text: an array of {"Country", "Details": [server, ...]}. */
    public String manage() {
        try (InputStream in = context.getAssets().open("servers.json");
             Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return text.next();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "[]";
        }
    }
}
