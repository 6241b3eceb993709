package app.vpn.worldwide;

import java.util.Observable;

/**
 * Holds the connection flag: true while disconnected and ready to connect, false while a
 * connection is up or starting. Each setValue notifies the observers with the flag.
 */
public class ObservableConn extends Observable {
    private Boolean value;

    public Boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }
}
