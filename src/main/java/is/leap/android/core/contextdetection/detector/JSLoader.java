package is.leap.android.core.contextdetection.detector;

import android.webkit.WebView;

import is.leap.android.core.AppExecutors;
import is.leap.android.core.LeapLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a script in a WebView on the main thread, then calls one of its functions and hands the
 * JSON object it returns to the listener (null when there is none).
 */
public class JSLoader {

    public interface JSListener {
        void onValueReceived(JSONObject response);
    }

    private final JSListener listener;
    private final AppExecutors executors;

    public JSLoader(JSListener listener, AppExecutors executors) {
        this.listener = listener;
        this.executors = executors;
    }

    /**
     * @param function the function to call, as a "javascript:" URL without parentheses
     * @param withResult whether the function's result is handed to the listener
     */
    public void loadScript(WebView webView, String script, String function, boolean withResult) {
        if (webView == null) {
            if (withResult) listener.onValueReceived(null);
            return;
        }
        executors.mainThread().post(() -> {
            webView.evaluateJavascript(script, null);
            if (!withResult) return;
            String call = function.replaceFirst("^javascript:", "") + "()";
            webView.evaluateJavascript(call, value -> listener.onValueReceived(parse(value)));
        });
    }

    // evaluateJavascript gives the result JSON-encoded: an object as is, a string in quotes.
    private static JSONObject parse(String value) {
        if (value == null || "null".equals(value)) return null;
        try {
            if (value.startsWith("\"")) value = new JSONArray("[" + value + "]").getString(0);
            return new JSONObject(value);
        } catch (JSONException e) {
            LeapLogger.logError("JSLoader: not a JSON object: " + value, e);
            return null;
        }
    }
}
