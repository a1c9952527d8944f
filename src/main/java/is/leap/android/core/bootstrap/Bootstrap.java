/*
 * Static hook points: one takes the Application at startup, the other a full HTTP exchange record
 * with headers, bodies, status and start and end times.
 */
package is.leap.android.core.bootstrap;

import android.app.Application;

import java.util.List;
import java.util.Map;

// No-op hooks.
public final class Bootstrap {

    public static void initialize(Application app) {
    }

    public static void reportEvent(String method, Map<String, String> requestHeaders, String url, String requestBody, Map<String, String> query, long startTime, long endTime, Map<String, List<String>> responseHeaders, int statusCode, String responseBody, String responseMessage) {

    }
}
