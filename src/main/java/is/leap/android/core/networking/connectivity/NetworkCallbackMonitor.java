/*
 * Tracks connectivity on API 24 and above through a callback on the system default network.
 * onAvailable reports connected and onLost reports disconnected, both through the base class. The
 * callback is registered when the base class starts monitoring and the same instance is
 * unregistered when it stops.
 */
package is.leap.android.core.networking.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;

import is.leap.android.core.networking.connectivity.base.BaseConnectivityMonitor;

public class NetworkCallbackMonitor extends BaseConnectivityMonitor {

    ConnectivityManager connectivityManager;

    public NetworkCallbackMonitor(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /**
     * A single final instance is kept so that unregisterNetworkCallback receives the same object
     * that was registered.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            setConnected(true);
        }

        @Override
        public void onLost(Network network) {
            setConnected(false);
        }
    };

    @Override
    protected void startMonitoring() {
        // A SecurityException, such as one from a missing network-state permission, is swallowed.
        // No updates then arrive, and isDisconnected keeps returning true because the state stays
        // null.
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (SecurityException ignore) {
        }
    }

    @Override
    protected void stopMonitoring() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (SecurityException ignore) {
        }
    }
}
