/*
 * Chooses a monitor by platform level. API 24 (N) and above uses the default-network callback, and
 * older versions fall back to the connectivity broadcast. Both get the ConnectivityManager taken
 * from the given context.
 */
package is.leap.android.core.networking.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import is.leap.android.core.networking.connectivity.base.ConnectivityMonitor;

public class ConnectivityMonitorFactory {

    public static ConnectivityMonitor create(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new NetworkCallbackMonitor(connectivityManager);
        }
        return new BroadcastConnectivityMonitor(context, connectivityManager);
    }
}
