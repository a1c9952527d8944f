/*
 * Contract for connectivity monitors: listeners receive state changes, and callers can poll
 * whether the device is disconnected.
 */
package is.leap.android.core.networking.connectivity.base;

public interface ConnectivityMonitor {

    interface Listener {
        void onConnectivityChanged(boolean connectionState);
    }

    void addListener(Listener listener);

    boolean isDisconnected();
}
