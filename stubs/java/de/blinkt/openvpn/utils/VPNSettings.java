/* Stand-in for the OpenVPN library's profile settings: keeps the current profile in its preferences. */
package de.blinkt.openvpn.utils;

import android.content.Context;

public class VPNSettings {
    private final Context context;

    public VPNSettings(Context context) {
        this.context = context;
    }

    /** Keeps the profile as the current one and returns the profile text to run. */
    public String setSettings(String config) {
        context.getSharedPreferences("openvpn", Context.MODE_PRIVATE).edit()
                .putString("current", config).commit();
        return config;
    }
}
