/* Stand-in for the OpenVPN library's VpnStatus: the last state and log line, and their listeners. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    static String lastState = "NOPROCESS";
    private static String lastLog = "";

    public static void addStateListener(StateListener listener) {
        // The OpenVPN library adds a listener once and sends it the last state; this stub does
        // neither.
        listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static String getLastCleanLogMessage(Context context) {
        return lastLog;
    }

    public static void updateStateString(String state, String msg, ConnectionStatus level) {
        lastState = state;
        lastLog = msg;
        for (StateListener listener : listeners)
            listener.updateState(state, msg, 0, level, null);
    }
}
