/*
 * Tracks which context each watched web element belongs to, and turns element clicks reported from
 * the page into onViewClicked calls. schedule records the context and injects a listener script,
 * the bridge calls back onElementClicked, which looks up the context on the main thread, and reset
 * only empties the lookup.
 */
package is.leap.android.core.util;

import android.webkit.WebView;

import is.leap.android.core.AppExecutors;
import is.leap.android.core.contextdetection.ViewClickListener;
import is.leap.android.core.contextdetection.webview.JsEventBridge;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.ViewTarget;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches web elements of detected contexts for clicks: a page script reports each click on the
 * element its identifier (a CSS selector) selects through JsEventBridge.
 */
public class ClickScheduler implements JsEventBridge.ClickListener {

    private final ViewClickListener listener;
    private final AppExecutors executors;
    private final Map<String, LeapContext> scheduled = new HashMap<>();

    public ClickScheduler(ViewClickListener listener, AppExecutors executors) {
        this.listener = listener;
        this.executors = executors;
    }

    public void schedule(LeapContext context, ViewTarget target, WebView webView) {
        if (webView == null || target == null || target.identifier == null) return;
        // quote turns the identifier into a valid JS string literal, used both as the selector and
        // as the id sent back, so the callback's string equals the map key.
        final String id = JSONObject.quote(target.identifier);
        scheduled.put(target.identifier, context);
        JsEventBridge.getInstance().setClickListener(this);
        // The script runs on the main thread, as WebView calls must. querySelector watches only
        // the first matching element. leapWatched stops a repeated schedule from adding a second
        // listener, and because it survives reset, the old listener reports again once the
        // identifier is rescheduled.
        executors.mainThread().post(() -> webView.evaluateJavascript(
                "(function() { var e = document.querySelector(" + id + ");"
                        + " if (e && !e.leapWatched) { e.leapWatched = true; e.addEventListener('click', function() {"
                        + " LEAP_JS_EVENTINTERFACE.onElementClicked(" + id + "); }); } })()", null));
    }

    /**
     * Forgets every scheduled context; clicks on their elements are ignored from then on.
     */
    public void reset(WebView webView) {
        scheduled.clear();
    }

    @Override
    public void onElementClicked(String identifier) {
        executors.mainThread().post(() -> {
            LeapContext context = scheduled.get(identifier);
            // Identifiers that were never scheduled, or were cleared by reset, find no context and
            // are dropped.
            if (context != null) listener.onViewClicked(context, context.isFlowTrackable());
        });
    }
}
