/*
 * Tracks whether the soft keyboard is shown by listening to global layout passes on the host's
 * anchor view, and reports each change to a listener. attach() binds the layout listener to the
 * host's current anchor view, replacing any earlier binding, and detach() unbinds it. On each
 * layout pass the listener reads the keyboard state again and calls the listener only when it
 * differs from the value stored in keyboardVisible.
 */
package is.leap.android.aui.layout;

import android.view.View;
import android.view.ViewTreeObserver;

import is.leap.android.aui.ui.host.ViewHost;
import is.leap.android.aui.util.ViewUtils;

import java.lang.ref.WeakReference;

public class LayoutWatcher {

    private final VisibilityListener callback;

    /**
     * Held weakly, so the watcher alone does not keep the anchor view reachable; it reads as null
     * once detach() clears it.
     */
    private WeakReference<View> watchedView;
    private final ViewHost viewHost;
    private boolean keyboardVisible;

    public LayoutWatcher(VisibilityListener callback, ViewHost viewHost) {
        this.callback = callback;
        this.viewHost = viewHost;

        // Seeded here, so the first layout pass reports only if the keyboard state has changed
        // since construction.
        keyboardVisible = ViewUtils.isKeyboardVisible(viewHost.getActivity());
    }

    private View getWatchedView() {
        return ViewUtils.getViewFromRef(watchedView);
    }

    public void attach() {
        View currentView = getWatchedView();
        View newView = viewHost.getAnchorView();

        if (currentView != null) {
            // Attaching again to the same view returns early, so the listener is never added
            // twice.
            if (currentView == newView) return;
            detach();
        }

        if (newView == null) return;

        watchedView = new WeakReference<>(newView);
        ViewTreeObserver viewTreeObserver = newView.getViewTreeObserver();
        // Listeners are added only to a live observer, because a dead ViewTreeObserver throws when
        // one is added.
        if (viewTreeObserver.isAlive())
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void detach() {
        View currentView = getWatchedView();
        if (currentView == null) return;

        ViewTreeObserver viewTreeObserver = currentView.getViewTreeObserver();
        if (viewTreeObserver.isAlive())
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        // After clearing, getWatchedView() returns null, so a second detach() does nothing and the
        // next attach() binds afresh.
        watchedView.clear();
    }

    /**
     * Kept in one final field so removeOnGlobalLayoutListener gets the same instance that
     * addOnGlobalLayoutListener was given.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            boolean newVisibility = ViewUtils.isKeyboardVisible(viewHost.getActivity());
            if (keyboardVisible != newVisibility) {
                keyboardVisible = newVisibility;
                callback.onVisibilityChanged(keyboardVisible);
            }
        }
    };

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
