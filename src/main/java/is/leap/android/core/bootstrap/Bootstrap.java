package is.leap.android.core.bootstrap;

import android.app.Application;

import java.util.List;
import java.util.Map;

// No-op hooks.
public final class Bootstrap {

    /**
     * Intentionally empty, so calls here have no effect.
     */
    public static void initialize(Application app) {
    }

    /**
     * Also a no-op; all arguments are ignored.
     */
    public static void reportEvent(String name, Map<String, String> params, String traceId, String method, Map<String, String> headers, long statusCode, long responseDataSize, Map<String, List<String>> attributes, int reason, String exception, String message) {

    }
}
