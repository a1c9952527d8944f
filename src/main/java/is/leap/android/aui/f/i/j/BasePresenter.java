package is.leap.android.aui.f.i.j;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import is.leap.android.aui.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base for presenters drawn over a target view. The view is attached to the activity's decor view
 * and placed by the presenter's own alignment around the target's bounds.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BasePresenter extends BaseAssistPresenter {
    private final WeakReference<View> targetRef;

    BasePresenter(Activity activity, View targetView) {
        super(activity);
        this.targetRef = new WeakReference<>(targetView);
    }

    public abstract View getView();

    public View getTargetView() {
        return targetRef.get();
    }

    /**
     * Adds the view to the decor view, once.
     */
    public void attachView() {
        Activity activity = getActivity();
        View view = getView();
        if (activity == null || view == null || view.getParent() != null) return;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
    }

    /**
     * Screen position of the decor view, whose coordinates the view is placed in.
     */
    public Point getOffset() {
        Activity activity = getActivity();
        int[] location = new int[2];
        if (activity != null) {
            ViewUtils.getLocationOnScreenSafe(activity.getWindow().getDecorView(), location);
        }
        return new Point(location[0], location[1]);
    }

    public Rect applyOffset(Rect rect, Point offset) {
        Rect result = new Rect(rect);
        result.offset(offset.x, offset.y);
        return result;
    }

    /**
     * Places the view around the given anchor bounds, in the decor view.
     */
    @Override
    protected void applyBounds(Rect bounds) {
        Activity activity = getActivity();
        positionAuto(bounds, activity == null ? new Rect() : ViewUtils.getDisplaySize(activity));
    }

    /**
     * Places the view around the target view's current bounds.
     */
    public void updatePosition() {
        View target = getTargetView();
        Activity activity = getActivity();
        if (target == null || activity == null) return;
        Rect bounds = ViewUtils.getLocationRect(target, activity);
        Point offset = getOffset();
        bounds.offset(-offset.x, -offset.y);
        applyBounds(bounds);
    }

    @Override
    public boolean usesAlignment() {
        return true;
    }

    @Override
    public void applyProperties(String propertyKey, Map<String, String> extras) {
    }

    @Override
    public void setHidden(boolean hidden) {
        View view = getView();
        if (view != null) view.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        attachView();
        setHidden(false);
    }

    @Override
    public void dismiss() {
        hide();
        View view = getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
