package is.leap.android.aui;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import is.leap.android.LeapEventCallbacks;
import is.leap.android.LeapSharedPref;
import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.ui.UIContextHandler;
import is.leap.android.core.LeapCore;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapElementActionCallbacks;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * AUI layer of the Leap SDK that handles the UI components
 */
public class LeapAUIInternal {
    private Application appContext;
    private UIContextHandler uiContextHandler;
    private static LeapAUIInternal instance;

    private boolean started = false;

    interface AvailabilityCallback{
        void onResult(boolean available);
    }

    /**
     * Creates an instance of LeapAUIInternal
     * @param appContext application instance for context
     */
    public LeapAUIInternal(Application appContext) {
        if (instance != null && LeapCoreCache.isLeapEnabled){
            //already initialised, skip re-initialising
            AUILog.logInit("Already Initialised");
        } else {
            LeapCore.init(appContext);
            init(appContext);
        }
    }

    private void init(Application context) {
        AUILog.logInit("Leap AUI SDK Version : 1.10.1");
        AUILog.logInit("Leap AUI SDK Build Type : release");
        instance = this;
        appContext = context;

        registerControlReceiver(context);

        uiContextHandler = new UIContextHandler();
        UIContextContract.UIListener uiListener = LeapCoreInternal.Injector.getUIListener(uiContextHandler);
        uiContextHandler.setUIListener(uiListener);

        //init sdk shared preferences
        LeapSharedPref.init(context);

        AuiState.initState();
    }

    private void checkWebViewAvailability(AvailabilityCallback callback) {
        AUILog.logInit("Checking WebView availability");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                WebView webView = new WebView(appContext);
                webView.destroy();
            } catch (Exception exception) {
                AUILog.logInit("WebViewAvailability Exception: " + exception.getMessage());
                callback.onResult(false);
                AUILog.logInit("WebView is NOT available on this device");
                return;
            }
            AUILog.logInit("WebView is available on this device");
            callback.onResult(true);
        });
    }

    private static String buildStartMessage(String apiKey, Map<String, Object> properties, ProjectProps projectProps) {
        String msg = "start(): called with APIKey: " + apiKey;
        if (projectProps != null) {
            msg+= " with: " + projectProps;
        } else {
            msg += " with no project props";
        }

        if (properties != null && !properties.isEmpty()) {
            msg += " with properties: " + properties;
        }else{
            msg += " with no properties.";
        }
        return msg;
    }

    private void registerControlReceiver(Application context) {
        AUIControlReceiver receiver = new AUIControlReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("is.leap.android.aui.AUIControlReceiver");
        // The creator app sends it, so it is exported; from Android 13 the flag must be given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static LeapAUIInternal getInstance() {
        return instance;
    }

    /**
     * Inflates a layout resource and returns the corresponding tree of
     * {@link View} objects, using the application context.
     *
     * @param resource
     *            The resource ID to inflate
     *
     * @return A view hierarchy corresponding to the specified resource.
     *
     * @throws InflateException Throws when the inflation fails.
     */
    public View inflate(int resource) {
        return inflate(resource, null, false);
    }

    /**
     * Inflates a layout resource into the given root, using the application context.
     *
     * @param resource
     *            The resource ID to inflate
     * @param root
     *            optional parent view
     * @param attachToRoot
     *            whether the inflated hierarchy is attached to the root
     *
     * @return A view hierarchy corresponding to the specified resource.
     */
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        LayoutInflater layoutInflater = LayoutInflater.from(appContext);
        layoutInflater = layoutInflater.cloneInContext(getAppContext());
        return layoutInflater.inflate(resource, root, attachToRoot);
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Resets the entire SDk regardless of preview mode
     */
    public void reset() {
        if (uiContextHandler != null){
            uiContextHandler.reset();
        }
        AuiState.resetAll();
        AuiState.clearSessionFlags();
        AuiState.enterDiscovery();
    }

    public Resources getResources(){
        return getAppContext().getResources();
    }

    public UIContextContract.UIListener getUIListener(){
        if (uiContextHandler == null)
            return null;
        return uiContextHandler.getUIListener();
    }

    /**
     * Starts the Leap SDK with minimal customisation.
     *
     * @param apiKey
     *            key identifying the app
     */
    public void startWithApiKey(String apiKey) {
        AUILog.logInit("start(): called with apiKey: " + apiKey);

        checkWebViewAvailability(isAvailable -> {
            if (!isAvailable){
                AUILog.logInit("WebView not available on this device, Leap will not work");
                return;
            }
            if (!started){
                LeapCore.start(apiKey);
                started = true;
                return;
            }
            AUILog.logInit("LeapAUIInternal: reset() called from start(apiKey)");
            reset();
            LeapCore.start(apiKey);
        });
    }

    /**
     * Starts the Leap SDK with optional parameters to customise the SDK.
     * Does nothing while preview mode is on.
     *
     * @param apiKey
     *            key identifying the app
     *
     * @param properties
     *            Key-value pairs that will become properties of the user
     *
     * @param projectProps
     *            to be passed as arguments
     */
    public void start(String apiKey, Map<String, Object> properties, ProjectProps projectProps) {

        AUILog.logInit(buildStartMessage(apiKey, properties, projectProps));

        checkWebViewAvailability(isAvailable -> {
            if (!isAvailable)
                return;

            if (LeapCoreCache.isPreviewModeON) {
                // not started while in preview mode
                return;
            }

            // first call starts directly
            if (!started){
                LeapCore.start(apiKey, properties, projectProps);
                started = true;
                return;
            }

            // with a project ID only the UI is reset, otherwise the whole SDK
            if (StringUtils.isNotNullAndNotEmpty(projectProps != null ? projectProps.projectID : null)){
                if (uiContextHandler != null){
                    uiContextHandler.reset();
                }
                AuiState.enterDiscovery();
            } else{
                AUILog.logInit("LeapAUIInternal: reset() called from start()");
                reset();
            }
            LeapCore.start(apiKey, properties, projectProps);
        });
    }

    void setLeapEventCallbacks(final LeapEventCallbacks leapEventCallbacks) {
        AUILog.logInit("setLeapEventCallbacks() called by client");
        LeapCoreInternal.setLeapEventCallbacks(leapEventCallbacks);
    }

    void addElementActionCallbacks(final LeapElementActionCallbacks leapElementActionCallbacks) {
        AUILog.logInit("addElementActionCallbacks() called by client");
        LeapCoreCache.setLeapElementActionCallbacks(leapElementActionCallbacks);
    }

    /**
     * Disables the Leap SDK and resets its UI state.
     */
    public void disable() {
        AUILog.logInit("disable() called by client");
        LeapCore.disable();
        reset();
    }

    /**
     * Updates the scale used for Leap content.
     * Invalid scale value (scale <= 0) is logged and ignored.
     *
     * @param scale
     *            The new scale
     */
    void updateWebViewScale(float scale) {
        if (scale <= 0.0f) {
            AUILog.logInit("updateWebViewScale(): Please check scale value, it should not be less than or equal to 0.0f");
            return;
        }
        AUILog.logInit("updateWebViewScale() called by client with scale value: " + scale);
        LeapCore.updateWebViewScale(scale);
    }

    /**
     * Enables Leap on the given WebView.
     *
     * @param webView
     *            WebView to enable
     */
    public void enableWeb(WebView webView) {
        AUILog.logInit("enableWeb() called with webView: " + webView);
        LeapCore.enableWeb(webView);
    }

    /**
     * <p>
     * dispatches call to core to force a content refresh for the appID and any attached properties
     * </p>
     * <p>
     * Note : not supported while preview mode is on.
     * </p>
     *
     * @param properties
     *            key or value pairs associated with appId
     */
    public void flush(Map<String, Object> properties) {
        if (LeapCoreCache.isPreviewModeON) {
            AUILog.logInit("flush() properties not supported in Preview Mode, returning");
            return;
        }
        AUILog.logInit("flush() called by client with map: " + properties);
        // Posted like start's, so that it runs after a start called before it.
        new Handler(Looper.getMainLooper()).post(() -> LeapCore.flush(properties));
    }

    /**
     * <p>
     * to sync offline Leap traffic
     * </p>
     *
     * @param ids
     *            list of ids to sync
     */
    public void offlineSync(List<String> ids) {
        AUILog.logInit("offlineSync() called by client with list: " + ids);
        LeapCore.offlineSync(ids);
    }

    /**
     * Sets the app locale and marks the language as selected.
     *
     * @param appLocale
     *            user preferred locale to set
     */
    public void setAppLocale(String appLocale) {
        AUILog.logInit("setAppLocale() called by client with appLocale " + appLocale);
        // mark the language as selected before changing the locale
        LeapCoreCache.setLanguageSelected();
        LeapCore.setAppLocale(appLocale);
    }

    /**
     * Sets the unique id of the current user.
     *
     * @param uniqueUserID
     *            unique user id
     */
    public void setUniqueId(String uniqueUserID) {
        AUILog.logInit("setUniqueId() called by client with uniqueId: " + uniqueUserID);
        LeapCore.setUniqueId(uniqueUserID);
    }

    /**
     * Logs out the current user from Leap.
     */
    public void logout() {
        AUILog.logInit("logout() called by client");
        LeapCore.logout();
    }

}
