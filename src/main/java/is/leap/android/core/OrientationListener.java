/*
 * Passes the orientation value of each configuration change to a ContextEventListener and ignores
 * low-memory callbacks. It runs for any configuration change, so the listener may receive the same
 * orientation again.
 */
package is.leap.android.core;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import is.leap.android.core.contextdetection.ContextEventListener;

public class OrientationListener implements ComponentCallbacks {
    private final ContextEventListener contextHandler;

    public OrientationListener(ContextEventListener contextHandler) {
        this.contextHandler = contextHandler;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        contextHandler.onOrientationChange(newConfig.orientation);
    }

    @Override
    public void onLowMemory() {
    }
}
