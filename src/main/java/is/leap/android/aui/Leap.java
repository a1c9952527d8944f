/*
 * Static facade over the SDK singleton. Each call looks the instance up afresh; without one it
 * logs and does nothing, so calls made before initialisation are lost, not replayed.
 * PropertyBuilder collects string properties locally and sends them only when flush finds an
 * instance.
 */
package is.leap.android.aui;

import android.webkit.WebView;

import is.leap.android.LeapEventCallbacks;
import is.leap.android.core.LeapElementActionCallbacks;
import is.leap.android.core.data.model.ProjectProps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's public entry. Each call goes to the instance the app created through
 * {@link LeapAUIInternal#LeapAUIInternal(android.app.Application)}; before that it is only logged.
 */
public class Leap {

    /**
     * Returns null after logging when there is no instance, and every caller checks for that null
     * itself.
     */
    private static LeapAUIInternal internal() {
        LeapAUIInternal instance = LeapAUIInternal.getInstance();
        if (instance == null) {
            AUILog.logInit("Leap is not initialised");
        }
        return instance;
    }

    public static void start(String apiKey) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.startWithApiKey(apiKey);
    }

    /**
     * properties and projectProps are passed through as given; no copy or check is made here.
     */
    public static void start(String apiKey, Map<String, Object> properties, ProjectProps projectProps) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.start(apiKey, properties, projectProps);
    }

    /**
     * A fresh builder on each call, so properties from two builders are never merged on this side.
     */
    public static PropertyBuilder withPropertyBuilder() {
        return new PropertyBuilder();
    }

    public static void setUniqueId(String uniqueId) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.setUniqueId(uniqueId);
    }

    public static void setAppLocale(String appLocale) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.setAppLocale(appLocale);
    }

    public static void offlineSync(List<String> ids) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.offlineSync(ids);
    }

    public static void enableWeb(WebView webView) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.enableWeb(webView);
    }

    public static void updateWebViewScale(float scale) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.updateWebViewScale(scale);
    }

    public static void disable() {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.disable();
    }

    public static void logout() {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.logout();
    }

    public static void setLeapEventCallbacks(LeapEventCallbacks callbacks) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.setLeapEventCallbacks(callbacks);
    }

    public static void addElementActionCallbacks(LeapElementActionCallbacks callbacks) {
        LeapAUIInternal instance = internal();
        if (instance != null) instance.addElementActionCallbacks(callbacks);
    }

    /**
     * Collects user properties; flush hands them to the SDK.
     */
    public static class PropertyBuilder {
        /**
         * A HashMap, so adding the same key twice keeps the last value, and a null key or value is
         * accepted.
         */
        private final Map<String, Object> properties = new HashMap<>();

        public PropertyBuilder addProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        /**
         * This method never clears the map. Calling flush again on the same builder hands over
         * every property added so far, including ones already sent.
         */
        public void flush() {
            LeapAUIInternal instance = internal();
            // Without an instance the collected properties are not sent and remain in the builder
            // for a later flush.
            if (instance != null) instance.flush(properties);
        }
    }
}
