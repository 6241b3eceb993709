package app.vpn.worldwide;

import java.util.Observable;

/**
 * Holds the latest VPN log message. Each setValue notifies the observers with the message.
 */
public class ObservableLogs extends Observable {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }
}
