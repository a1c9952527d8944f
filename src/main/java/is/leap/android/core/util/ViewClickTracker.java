package is.leap.android.core.util;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import is.leap.android.core.contextdetection.ViewClickListener;
import is.leap.android.core.data.model.LeapContext;
import is.leap.android.core.data.model.ViewTarget;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the native views of detected contexts for clicks without taking their click listeners:
 * a click sends a TYPE_VIEW_CLICKED accessibility event through the view's delegate, which is
 * wrapped until reset puts the view's own delegate back.
 */
public class ViewClickTracker {

    private final ViewClickListener listener;
    private final Map<View, View.AccessibilityDelegate> ownDelegates = new WeakHashMap<>();

    public ViewClickTracker(ViewClickListener listener) {
        this.listener = listener;
    }

    public void track(final LeapContext context, ViewTarget target) {
        View view = target == null ? null : target.getView();
        if (view == null) return;
        final View.AccessibilityDelegate own = ownDelegates.containsKey(view)
                ? ownDelegates.get(view) : view.getAccessibilityDelegate();
        ownDelegates.put(view, own);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    listener.onViewClicked(context, context.isFlowTrackable());
                }
                if (own != null) own.sendAccessibilityEvent(host, eventType);
                else super.sendAccessibilityEvent(host, eventType);
            }
        });
    }

    public void reset() {
        for (Map.Entry<View, View.AccessibilityDelegate> entry : ownDelegates.entrySet()) {
            entry.getKey().setAccessibilityDelegate(entry.getValue());
        }
        ownDelegates.clear();
    }
}
