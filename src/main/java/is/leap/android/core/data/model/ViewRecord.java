package is.leap.android.core.data.model;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Whether a context's view was seen visible, and the view itself when it is native.
 */
public class ViewRecord {
    private final boolean visible;
    private final WeakReference<View> viewRef;

    public ViewRecord(boolean visible) {
        this(visible, null);
    }

    public ViewRecord(boolean visible, WeakReference<View> viewRef) {
        this.visible = visible;
        this.viewRef = viewRef;
    }

    public boolean isVisible() {
        return visible;
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
