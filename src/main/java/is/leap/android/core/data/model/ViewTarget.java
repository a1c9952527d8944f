package is.leap.android.core.data.model;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Where a context is clicked: a native view, or a web identifier inside the page.
 */
public class ViewTarget {
    public final String identifier;
    public final boolean isFallBack;
    private final WeakReference<View> viewRef;

    public ViewTarget(String identifier, boolean isFallBack) {
        this.identifier = identifier;
        this.isFallBack = isFallBack;
        this.viewRef = null;
    }

    public ViewTarget(View view, boolean isFallBack) {
        this.identifier = null;
        this.isFallBack = isFallBack;
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
