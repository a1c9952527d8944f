package is.leap.android.core;

import android.app.Application;
import android.util.Log;
import android.webkit.WebView;

import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ProjectProps;

import java.util.List;
import java.util.Map;

/**
 * Static entry point. Every method except init does nothing until init has run, and the getters
 * return null instead.
 */
public class LeapCore {
    private static LeapCoreInternal internal;

    /*
     **************************************************
     * CLIENT APIS START HERE
     **************************************************
     */

    private static boolean isNotInitialised(){
        // Logs on each call made before init, so early calls show up in the debug log rather than
        // failing.
        if(internal == null){
            Log.d("Leap:Core:", "LeapCore is not initialised");
            return true;
        }
        return false;
    }

    /**
     * Initializes the Leap Core SDK with the application.
     * @param appContext
     */
    public static void init(Application appContext){
        // Only the first call creates the internal instance. Later calls, even with a different
        // Application, are ignored.
        if(internal == null){
            internal = new LeapCoreInternal(appContext);
        }
    }
    /**
     * Starts the SDK with the given API key.
     * @param apiKey
     */
    public static void start(String apiKey){
        if(isNotInitialised()) return;
        internal.start(apiKey);
    }

    /**
     * Starts the SDK with the given API key and properties.
     */
    public static void start(String apiKey, Map<String, Object> properties, ProjectProps projectProps){
        if(isNotInitialised()) return;
        internal.startWithProps(apiKey, properties, projectProps);
    }

    /**
     * @param leapUId
     */
    public static void setUniqueId(String leapUId){
        if(isNotInitialised()) return;
        internal.setUniqueId(leapUId);
        // The id is stored first, so the config fetch that follows runs for the new id.
        internal.fetchConfig();
    }
    /**
     * trigger offline sync for a list of creator project ids
     * @param offlineSyncList
     */
    public static void offlineSync(List<String> offlineSyncList){
        if(isNotInitialised()) return;
        internal.syncOffline(offlineSyncList);
    }

    /**
     * @param apiKey
     */
    public static void setAPIKey(String apiKey){
        if(isNotInitialised()) return;
        internal.setApiKey(apiKey);
    }

    /**
     * @param baseUrl
     */
    public static void setSelfHostedBaseUrl(String baseUrl){
        if(isNotInitialised()) return;
        internal.setSelfHostedBaseUrl(baseUrl);
    }

    public static void setAppLocale(String locale){
        if(isNotInitialised()) return;
        internal.setAppLocale(locale);
    }

    /**
     * Clears the session data and creates a new leap uid.
     */
    public static void logout(){
        if(isNotInitialised()) return;
        internal.logout();
    }
    /**
     * @param properties
     */
    public static void flush(Map<String, Object> properties){
        if(isNotInitialised()) return;
        internal.flushEvents(properties);
    }

    /**
     * @param scale
     */
    public static void updateWebViewScale(float scale) {
        if(isNotInitialised()) return;
        internal.updateWebViewScale(scale);
    }

    public static void disable() {
        if(isNotInitialised()) return;
        // Returns early when Leap is already disabled. disableLeap repeats this check.
        if(!LeapCoreCache.isLeapEnabled) return;
        internal.disableLeap();
    }

    public static void enableWeb(WebView webView) {
        if(isNotInitialised()) return;
        internal.attachWebView(webView);
    }

    //Core Preview APIs
    public static String getAPIKey(){
        if(isNotInitialised()) return null;
        return internal.getApiKey();
    }

    public static String getSelfHostedBaseUrl(){
        if(isNotInitialised()) return null;
        return internal.getSelfHostedBaseUrl();
    }
}
