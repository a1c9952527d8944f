/*
 * Tracks connectivity on older Android versions by listening for the system connectivity-change
 * broadcast. Each broadcast re-reads the active network and passes a boolean to the base class,
 * which drops repeated states and notifies listeners. The base class calls startMonitoring and
 * stopMonitoring, which register and unregister the one receiver instance on the stored context.
 */
package is.leap.android.core.networking.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import is.leap.android.core.networking.connectivity.base.BaseConnectivityMonitor;

public class BroadcastConnectivityMonitor extends BaseConnectivityMonitor {

    private final Context context;
    private final Receiver receiver;

    public BroadcastConnectivityMonitor(Context context, ConnectivityManager connectivityManager) {
        this.context = context;
        receiver = new Receiver(connectivityManager);
    }

    /**
     * A null active network means there is no default network, so it counts as disconnected. A
     * network that is still connecting already counts as connected.
     */
    private boolean isNetworkConnected(NetworkInfo activeNetwork) {
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    protected void startMonitoring() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void stopMonitoring() {
        // This must receive the same receiver instance that startMonitoring registered. The base
        // class calls it only while its monitoring flag is set.
        context.unregisterReceiver(receiver);
    }

    private class Receiver extends BroadcastReceiver {

        private final ConnectivityManager connectivityManager;

        public Receiver(ConnectivityManager connectivityManager) {
            this.connectivityManager = connectivityManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored, and the state is read fresh from the connectivity
            // manager each time a broadcast is delivered.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            setConnected(isNetworkConnected(activeNetwork));
        }
    }

}
