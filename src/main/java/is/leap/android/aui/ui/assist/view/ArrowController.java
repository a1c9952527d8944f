/*
 * Keeps one arrow button, inflated from a layout and added into a parent ViewGroup that is held
 * only weakly, and moves it and shows or hides it on request. calculateBounds works out a
 * full-width strip just above the navigation bar. layoutArrow turns a bounds rect into bottom and
 * left margins. showAt first sets the arrow's rotation and accessibility label from the
 * orientation and stores the direction. It then lays the arrow out and shows it unless the call is
 * out of bound. A tap on the image reports the stored direction to the ArrowClickListener given at
 * construction.
 */
package is.leap.android.aui.ui.assist.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import is.leap.android.aui.LeapAUIInternal;
import is.leap.android.aui.R;
import is.leap.android.aui.AUILog;
import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.util.AppUtils;

import java.lang.ref.WeakReference;

public class ArrowController {

    /**
     * Root of the inflated layout; this is the view that is added to and removed from the parent,
     * while arrowImage inside it gets the click, rotation and label.
     */
    private View arrowView;
    private ImageView arrowImage;
    /**
     * Weak, so the controller does not keep the parent alive; once it is collected getParentView
     * returns null and addToParent leaves the arrow detached.
     */
    private WeakReference<ViewGroup> parentRef;
    /**
     * Reported to the listener on click; stays 0 until setDirection or showAt sets it.
     */
    private int direction;
    private final boolean alignEnd;

    public interface ArrowClickListener {

        void onArrowClick(int direction);
    }

    private final ArrowClickListener listener;
    /**
     * Reads direction when the tap happens, so a later setDirection changes what the listener
     * receives.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrowController.this.listener.onArrowClick(direction);
        }
    };

    /**
     * Both are set to 50dp in initialize and forced onto the layout params by layoutArrow.
     */
    private int arrowWidth;
    private int arrowHeight;

    public ArrowController(View view, boolean alignEnd, ArrowClickListener listener) {
        this.alignEnd = alignEnd;
        this.listener = listener;
        initialize(view);
    }

    /**
     * Only 3 and 2 have labels ("arrowDown" and "arrowUp" translation keys); any other value gives
     * null.
     */
    private String getArrowLabel(int direction) {
        String key;
        if (direction == 3) {
            key = "arrowDown";
        } else if (direction == 2) {
            key = "arrowUp";
        } else {
            return null;
        }
        return AuiState.getTranslation(key);
    }

    private ViewGroup getParentView() {
        return parentRef == null ? null : parentRef.get();
    }

    /**
     * A View may have only one parent, and addView throws if it still has one, so the arrow is
     * first removed from whatever ViewGroup currently holds it.
     */
    private void detachView(View view) {
        if (view != null && view.getParent() != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
        }
    }

    /**
     * Returns null when either argument is null. Example: visible height 2000, bottom inset 100,
     * navigation bar height 126 and padding 20 give bottom = 1754, and top is boundsHeight
     * pixels above that.
     */
    public Rect calculateBounds(Activity activity, View anchorView, int minimumPadding) {
        if (activity == null || anchorView == null) return null;

        int bottomInset = AppUtils.getInsetBottom(activity);
        boolean isKeyboardVisible = ViewUtils.isKeyboardVisible(activity);
        // Get the visible height & width of the screen inside an activity with keyboard pop-up/hidden behaviour.
        Rect visibleRect = ViewUtils.getVisibleRect(activity, isKeyboardVisible, anchorView);
        int activityWidth = visibleRect.width();
        // Baseline of the usable area: the visible height minus the bottom system inset.
        int activityVisibleBaseY = visibleRect.height() - bottomInset;
        int leftInset = AppUtils.getInsetLeft(activity);
        int rightInset = AppUtils.getInsetRight(activity);
        Rect arrowBounds = new Rect();

        int horizontalMargin = ViewUtils.dpToPixelsInt(activity, 8f);
        int boundsHeight = ViewUtils.dpToPixelsInt(activity, 50f);
        // Left and right are each pulled in by 8dp plus that side's inset; at density 2 with no
        // insets and width 1080 this gives left 16 and right 1064.
        arrowBounds.left = horizontalMargin + leftInset;
        arrowBounds.bottom = (activityVisibleBaseY - AuiState.getNavigationBarHeight(activity) - minimumPadding);
        arrowBounds.top = arrowBounds.bottom - boundsHeight;
        arrowBounds.right = activityWidth - horizontalMargin - rightInset;
        return arrowBounds;
    }

    /**
     * Detaching first lets this be called again for the same or a new parent without an exception;
     * if the parent is gone the arrow stays detached.
     */
    protected void addToParent() {
        detachView(arrowView);
        ViewGroup parent = getParentView();
        if (parent != null) {
            parent.addView(arrowView);
        }
    }

    public void layoutArrow(Rect rect) {
        // A null rect leaves the current layout as it is.
        if (rect == null) return;

        int mSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        arrowView.measure(View.MeasureSpec.EXACTLY, mSpec);

        // The cast needs the arrow's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
        layoutParams.width = arrowWidth;
        layoutParams.height = arrowHeight;
        // With BOTTOM gravity, a parent AuiState.cachedHeight tall puts the arrow's bottom edge at
        // rect.bottom; for example height 2000 and rect.bottom 1754 give a bottom margin of 246.
        int bottomMargin = AuiState.cachedHeight - rect.bottom;
        if (layoutParams.bottomMargin != bottomMargin) {
            layoutParams.bottomMargin = bottomMargin;
        }
        int margin;
        if (!alignEnd) {
            if (layoutParams.leftMargin != (margin = rect.left)) {
                layoutParams.leftMargin = margin;
            }
        } else {
            // End alignment puts the arrow's right edge on rect.right: right 1064 and width 100
            // give a left margin of 964.
            if (layoutParams.leftMargin != (margin = rect.right - layoutParams.width)) {
                layoutParams.leftMargin = margin;
            }
        }
        // Makes both margins count from the parent's bottom and start edges.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
        arrowView.setLayoutParams(layoutParams);
    }

    public void showAt(Rect rect, int orientation, int direction, boolean isOutBound) {
        // Rotation, label and direction are updated even when rect is null (the old position is
        // kept) or the call is out of bound (visibility is left unchanged).
        rotateArrow(orientation);
        setArrowLabel(orientation);
        setDirection(direction);
        if (rect != null) {
            layoutArrow(rect);
        }
        if (!isOutBound) {
            show();
            AUILog.logUi("Bound :: onOutBound: arrow show called");
        }
    }

    public void initialize(View view) {
        // The given view must be a ViewGroup, or this cast throws.
        parentRef = new WeakReference<>((ViewGroup) view);
        arrowView = LeapAUIInternal.getInstance().inflate(R.layout.leap_arrow_layout);
        arrowImage = arrowView.findViewById(R.id.img_arrow);
        arrowImage.setOnClickListener(clickListener);
        Context context = view.getContext();
        arrowWidth = ViewUtils.dpToPixelsInt(context, 50f);
        arrowHeight = ViewUtils.dpToPixelsInt(context, 50f);
        // Hidden before it is added, so the arrow appears only once show is called.
        hide();
        addToParent();
    }

    public void rotateArrow(int direction) {
        // Only flips between 0 and 180 degrees; any other current rotation, or a direction other
        // than 2 or 3, leaves the image as it is.
        if ((direction == 3) && (arrowImage.getRotation() == 0)) {
            arrowImage.setRotation(180);
        } else if ((direction == 2) && (arrowImage.getRotation() == 180)) {
            arrowImage.setRotation(0);
        }
    }

    public void hide() {
        // INVISIBLE rather than GONE, so the arrow keeps its measured size and place in the
        // parent.
        arrowView.setVisibility(View.INVISIBLE);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void removeFromParent() {
        detachView(arrowView);
    }

    public void setArrowLabel(int direction) {
        String label = getArrowLabel(direction);
        ViewUtils.setAccessibilityLabel(arrowImage, label);
    }

    /**
     * Shows the arrow button
     */
    public void show() {
        arrowView.setVisibility(View.VISIBLE);
    }
}
