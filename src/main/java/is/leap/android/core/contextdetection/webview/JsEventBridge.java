package is.leap.android.core.contextdetection.webview;

import android.webkit.JavascriptInterface;

/**
 * The one object added to the guided WebViews as their JavaScript interface
 * ("LEAP_JS_EVENTINTERFACE"). Page scripts report clicks on watched elements through it.
 */
public class JsEventBridge {

    public interface ClickListener {
        void onElementClicked(String identifier);
    }

    private static JsEventBridge instance;
    private ClickListener clickListener;

    private JsEventBridge() {
    }

    public static synchronized JsEventBridge getInstance() {
        if (instance == null) {
            instance = new JsEventBridge();
        }
        return instance;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called by page scripts, on a WebView thread.
     */
    @JavascriptInterface
    public void onElementClicked(String identifier) {
        ClickListener listener = clickListener;
        if (listener != null) listener.onElementClicked(identifier);
    }
}
