/*
 * Holds the shared state and helpers for presenters that each show one assist view over an
 * activity. Collaborators and data arrive through setters, and setAssistInfo then pushes
 * alignment, style and dismiss action into the hooks a subclass implements. Positioning goes
 * through positionAuto or positionAnchored, which settle the alignment before calling
 * applyPosition. The helpers convert style values from dp to pixels, test whether a rect falls in
 * the 70dp top or bottom zones, and cancel a task posted to the main thread.
 */
package is.leap.android.aui.f.i.j;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import is.leap.android.aui.f.i.i.ActionCallback;
import is.leap.android.aui.f.i.i.AnimatorCallbackListener;
import is.leap.android.aui.ui.web.AssistDisplayListener;
import is.leap.android.aui.ui.web.WebContentListener;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.data.model.AssistInfo;
import is.leap.android.core.data.model.DismissAction;
import is.leap.android.core.data.model.ExtraProps;
import is.leap.android.core.data.model.IconSetting;
import is.leap.android.core.data.model.Style;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base for presenters that create, style and position assist views for an activity.
 */

@SuppressWarnings("WeakerAccess")
public abstract class BaseAssistPresenter {
    /**
     * Held weakly so the activity can be collected; after that, getContext and getActivity return
     * null.
     */
    WeakReference<Activity> activityRef;

    protected AppExecutors executors;
    protected AssistInfo assistInfo;
    IconSetting iconSetting;
    protected BoundsListener boundsListener;
    /**
     * Gates interaction; BeaconPresenter, for one, drops anchor clicks while this is false.
     */
    protected boolean interactive;
    /**
     * The runnable that cancelPendingTask removes from the main thread; nothing is cancelled while
     * it is null.
     */
    Runnable scheduledTask;
    ActionCallback callback;
    WebContentListener eventListener;
    AssistDisplayListener displayListener;
    private String tag;

    BaseAssistPresenter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setBoundsListener(BoundsListener boundsListener) {
        this.boundsListener = boundsListener;
    }

    public void setEventListener(WebContentListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDisplayListener(AssistDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public void setExecutors(AppExecutors executors) {
        this.executors = executors;
    }

    /**
     * The value is stored even when it or its layoutInfo is null, but then no hook runs. Otherwise
     * the alignment hook runs first, and only for presenters that use alignment. applyStyle then
     * gets layoutInfo.style, and applyDismissAction runs last.
     */
    public void setAssistInfo(AssistInfo assistInfo) {
        this.assistInfo = assistInfo;

        if (assistInfo == null || assistInfo.layoutInfo == null) {
            return;
        }

        if (usesAlignment()) {
            onAlignmentChanged(this.getAlignment());
        }

        applyStyle(getStyle());
        applyDismissAction(assistInfo.layoutInfo.dismissAction);
    }

    public void setIconSetting(IconSetting iconSetting) {
        this.iconSetting = iconSetting;
    }

    public abstract void applyDismissAction(DismissAction dismissAction);

    public abstract void applyStyle(Style style);

    /**
     * Called with the layout alignment when assist info is set on a presenter that uses alignment.
     * @param alignment the layout alignment.
     */
    void onAlignmentChanged(String alignment) {

    }

    public abstract void applyProperties(String propertyKey, Map<String, String> extras);

    public abstract void setHidden(boolean hidden);

    /**
     * Tests whether bounds touch the 70dp strip ending at anchor.bottom. Example at 3 px per dp:
     * the zone is 210 px, so with anchor.bottom 2000 it starts at 1790. Bounds 1700..1850 cross it
     * (case 1), and 1800..2100 start inside it (case 2). Bounds whose top is exactly 1790 count
     * only if their bottom is at most 2000.
     */
    protected boolean isInBottomZone(Rect bounds, Rect anchor) {
        int bottomZoneHeight = ViewUtils.dpToPixelsInt(getContext(), 70f);

        int bottomZoneTop = anchor.bottom - bottomZoneHeight;
        boolean inBottomZone = false;
        if (bounds.top < bottomZoneTop && bounds.bottom >= bottomZoneTop) {
            // 1 Bounds cross into the bottom zone
            inBottomZone = true;
        } else if (bounds.top > bottomZoneTop && bounds.top < anchor.bottom) {
            // 2 Top is within bottom zone
            inBottomZone = true;
        } else if (bounds.top >= bottomZoneTop && bounds.bottom <= anchor.bottom) {
            // 3 Bounds lie inside bottom zone
            inBottomZone = true;
        }

        return inBottomZone;
    }

    /**
     * A null style, or an elevation of -1, selects defaultDp before the dp value is converted to
     * pixels. Example: a null style with default 4 gives 4dp, which is 12 px at 3 px per dp.
     */
    public float getElevationPx(Style style, int defaultDp) {
        float elevationDp = style == null ? -1 : style.elevation;
        if (elevationDp == -1) {
            elevationDp = defaultDp;
        }

        // Convert elevation.
        return ViewUtils.dpToPixels(getContext(), elevationDp);

    }

    /**
     * Uses the same -1 fallback as getElevationPx, applied to the corner radius.
     */
    public float getCornerRadiusPx(Style style, int defaultDp) {
        float radiusDp = style == null ? -1 : style.cornerRadius;
        if (radiusDp == -1) {
            radiusDp = defaultDp;
        }

        // Convert radius.
        return ViewUtils.dpToPixels(getContext(), radiusDp);
    }

    public void onContentHeightChanged(int height) {

    }

    /**
     * Passes a null alignment, so the layout's own alignment is always the one used.
     */
    public void positionAuto(Rect area, Rect parent) {
        positionAnchored(area, parent, null);
    }

    /**
     * An explicit alignment wins. A null one falls back to layoutInfo.alignment, and it stays null
     * when there is no assist or layout info, in which case applyPosition receives null.
     */
    public void positionAnchored(Rect bounds, Rect parent, String alignment) {
        if (alignment == null && assistInfo != null && assistInfo.layoutInfo != null) {
            alignment = assistInfo.layoutInfo.alignment;
        }
        applyPosition(bounds, parent, alignment);
    }

    public abstract void applyPosition(Rect bounds, Rect parent, String alignment);

    public void animateIn(AnimatorCallbackListener listener) {}

    public void animateOut(AnimatorCallbackListener listener) {}

    public abstract void dismiss();

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Returns null when no assist info is set; BeaconPresenter.applyStyle checks for that.
     */
    public ExtraProps getExtraProps() {
        return assistInfo == null ? null : assistInfo.extraProps;
    }

    public Context getContext() {
        return activityRef.get();
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Returns null when either the assist info or its layout info is missing.
     */
    Style getStyle() {
        return (assistInfo == null || assistInfo.layoutInfo == null) ?
                null :
                assistInfo.layoutInfo.style;
    }

    private String getAlignment() {
        return assistInfo != null && assistInfo.layoutInfo != null ? assistInfo.layoutInfo.alignment : null;
    }

    /**
     * Decides both whether setAssistInfo calls onAlignmentChanged and whether isPositionable
     * returns false.
     */
    public abstract boolean usesAlignment();

    public void hide() {
        setHidden(true);
    }

    public abstract void show();

    public boolean isLandscape() {
        return ViewUtils.isLandscape(getContext());
    }

    /**
     * These three flags read false when the assist info or icon setting is missing.
     */
    boolean isHighlightAnchor() {
        return assistInfo != null && assistInfo.highlightAnchor;
    }

    boolean isIconEnabled() {
        return iconSetting != null && iconSetting.isEnable();
    }

    boolean isIconLeftAligned() {
        return iconSetting != null && iconSetting.leftAlign;
    }

    public boolean isPositionable() {
        // Presenters using alignment handle their own position.
        if (usesAlignment()) {
            return false;
        }

        // Without assist info there is no type to check, so nothing is positioned yet.
        if (assistInfo == null) {
            return false;
        }

        // We don't handle position for beacon and label.
        String type = assistInfo.type;
        return !(
                "BEACON".equals(type) ||
                        "LABEL".equals(type)
        );
    }

    /**
     * Needs both a task and executors. Without executors the reference is kept, so a later call
     * can still cancel it.
     */
    public void cancelPendingTask() {
        if (scheduledTask != null && executors != null) {
            executors.mainThread().removeCallbacks(scheduledTask);
            scheduledTask = null;
        }
    }

    /**
     * The zone covers the first 70dp down from y = 0. Example at 3 px per dp (210 px): bounds
     * -50..180 match case 1, and 100..400 match case 2. A top of exactly 0 counts only when the
     * bottom is at most 210.
     */
    protected boolean isInTopZone(Rect bounds) {

        int topZoneHeight = ViewUtils.dpToPixelsInt(getContext(), 70f);

        // Is within top zone
        boolean inTopZone = false;
        if (bounds.top < 0 && bounds.bottom <= topZoneHeight) {
            // 1 Bounds start above the screen and end inside top zone
            inTopZone = true;
        } else if (bounds.top > 0 && bounds.top < topZoneHeight) {
            // 2 Top is within top zone
            inTopZone = true;
        } else if (bounds.top >= 0 && bounds.bottom <= topZoneHeight) {
            // 3 Bounds lie inside top zone
            inTopZone = true;
        }
        return inTopZone;
    }

    protected abstract void applyBounds(Rect bounds);

    public interface BoundsListener {
        void onBoundsChanged(Rect rect, int id, boolean animate);
    }
}
