/*
 * Holds the state shared by every monitor: a listener set, a monitoring flag and the last reported
 * connection state. The first added listener starts the subclass's monitoring. Subclasses push
 * state through setConnected, which drops unchanged values and posts the notification to the main
 * thread.
 */
package is.leap.android.core.networking.connectivity.base;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseConnectivityMonitor implements ConnectivityMonitor {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<ConnectivityMonitor.Listener> listeners = new HashSet<>();
    private boolean monitoring = false;
    /**
     * Boxed so that null can mean no state has been reported yet. Because of this, the first
     * setConnected call always notifies.
     */
    private Boolean connected;

    /**
     * Starts monitoring on the first listener and stops it when the set is empty. Because a
     * HashSet is used, adding the same listener twice counts once.
     */
    private void updateMonitoring() {
        if (!monitoring && !listeners.isEmpty()) {
            startMonitoring();
            monitoring = true;
        } else if (monitoring && listeners.isEmpty()) {
            stopMonitoring();
            monitoring = false;
        }
    }

    protected abstract void startMonitoring();

    protected abstract void stopMonitoring();

    @Override
    public void addListener(ConnectivityMonitor.Listener listener) {
        listeners.add(listener);
        updateMonitoring();
    }

    protected void setConnected(boolean connected) {
        // For example, if the stored value is true and true arrives, the method returns early. If
        // the stored value is null and false arrives, false is stored and posted.
        if (this.connected != null && this.connected == connected) {
            return;
        }
        this.connected = connected;
        // Listeners run on the main looper, whatever thread the platform callback came from. Each
        // post captures its own value, so a quick true-then-false sequence delivers both values in
        // order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectivityMonitor.Listener listener : listeners) {
                    listener.onConnectivityChanged(connected);
                }
            }
        });
    }

    // An unknown state counts as disconnected.
    @Override
    public boolean isDisconnected() {
        return connected == null || !connected;
    }
}
