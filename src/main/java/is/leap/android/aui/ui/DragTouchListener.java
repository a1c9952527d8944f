/*
 * Moves a view under the finger, keeps it inside configurable bounds, and on release tells a click
 * apart from a drag or long press. ACTION_DOWN records the start position and the finger-to-view
 * offset, and posts a long-press timer on the main thread. ACTION_MOVE clamps and moves the view
 * and, when drag is enabled, reports numeric action codes to the callback. ACTION_UP either
 * settles the drag at the callback's target coordinates or performs a click on the anchor view.
 * reset() clears the gesture flags and stops the timer at the end of each gesture.
 */
package is.leap.android.aui.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.AppExecutors;

public class DragTouchListener implements View.OnTouchListener {

    private float touchOffsetY = 0f;
    private float touchOffsetX = 0f;
    /**
     * -1 means no gesture is in progress; ACTION_DOWN sets it and reset() restores it.
     */
    private float downY = -1;
    private float downX = -1;
    private boolean moved = false;
    private boolean longPressed = false;
    private boolean boundsEnabled;
    /**
     * Taken once from the shared defaults at construction; later changes in AuiState reach this
     * instance only through the setters.
     */
    private int bottomBound = AuiState.defaultBottomBound;
    private int topBound;
    private int leftBound;
    /**
     * Runs after the system long-press timeout unless reset() stops it first; it only sets a flag
     * that later MOVE and UP events read.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
        }
    };
    private int boundsWidth = AuiState.defaultBoundsWidth;

    private View anchorView;

    private final AppExecutors executors;
    private final DragCallbacks callback;

    private boolean dragEnabled = false;
    /**
     * Size of the dragged view in pixels, subtracted so its far edge stays inside the bounds.
     */
    private final int dragSize;

    public DragTouchListener(DragCallbacks callback, AppExecutors executors, int dragSize) {
        this.callback = callback;
        this.executors = executors;
        this.dragSize = dragSize;
    }

    private float computeX(View view, MotionEvent motionEvent) {
        // Adding the DOWN offset to the raw finger position keeps the point first touched under
        // the finger.
        float x = motionEvent.getRawX() + touchOffsetX;

        int margin = ViewUtils.dpToPixelsInt(view.getContext(), 20);
        // With bounds enabled, the view's left edge is kept 20dp inside each side; for example,
        // leftBound 0, boundsWidth 1080, dragSize 150 and margin 50 limit x to 50..880.
        if (boundsEnabled) {
            if (x <= (leftBound + margin))
                x = leftBound + margin;
            if (x >= (leftBound + boundsWidth - dragSize - margin))
                x = leftBound + boundsWidth - dragSize - margin;
        } else {
            // Without bounds, the finger position (x minus the offset) is clamped instead; with
            // the same numbers it stays within 125..955, and x is rebuilt from it.
            if ((x - touchOffsetX) - (dragSize / 2f) <= leftBound + margin)
                x = leftBound + touchOffsetX + margin + dragSize / 2f;
            if ((x - touchOffsetX) >= ((leftBound + boundsWidth) - (dragSize / 2f) - margin))
                x = ((leftBound + boundsWidth) - (dragSize / 2f) - margin) + touchOffsetX;
        }

        return x;
    }

    private float computeY(View view, MotionEvent motionEvent) {
        float y = motionEvent.getRawY() + touchOffsetY;
        int margin = ViewUtils.dpToPixelsInt(view.getContext(), 20);
        if (y <= (topBound + margin)) y = (topBound + margin);
        // The bottom clamp runs second, so it wins when the bounds are too tight for both limits
        // to hold.
        if (y >= bottomBound - dragSize - margin) y = bottomBound - dragSize - margin;
        return y;
    }

    private void animateTo(View view, float yTo, float xTo) {
        animateToWithDuration(view, yTo, xTo, 0);
    }

    private void animateToWithDuration(View view, float yTo, float xTo, int duration) {
        // A duration of 0 places the view at once, through the same animator as the timed moves.
        view.animate().x(xTo).y(yTo).setDuration(duration).start();
    }

    public void reset() {
        longPressed = false;
        moved = false;
        downY = -1;
        downX = -1;
        executors.stopMainRunnable(longPressRunnable);
    }

    public void setLeftBound(int leftBound) {
        this.leftBound = leftBound;
    }

    public void snapToEdge(View view) {
        animateTo(view, callback.getTargetY(), callback.getTargetX());
        reset();
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setBoundsEnabled(boolean boundsEnabled) {
        this.boundsEnabled = boundsEnabled;
    }

    public void setTopBound(int topBound) {
        this.topBound = topBound;
    }

    public void setBottomBound(int bottomBound) {
        this.bottomBound = bottomBound;
    }

    public void setBoundsWidth(int boundsWidth) {
        this.boundsWidth = boundsWidth;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start position is kept to measure movement and to compare against on
                // release.
                downY = view.getY();
                downX = view.getX();
                moved = false;
                touchOffsetY = view.getY() - motionEvent.getRawY();
                touchOffsetX = view.getX() - motionEvent.getRawX();

                executors.mainThread().postDelayed(longPressRunnable,
                        ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float draggedY = motionEvent.getRawY() + touchOffsetY;
                // Only vertical travel over 5px counts as movement; for example, with downY 300,
                // draggedY 304 leaves moved false while 306 sets it. Horizontal travel alone never
                // sets it.
                if (downY != -1 && (draggedY > downY + 5 || draggedY < downY - 5))
                    moved = true;

                float yMove = computeY(view, motionEvent);
                float xMove = computeX(view, motionEvent);

                // The view follows the finger even when drag is disabled; dragEnabled gates only
                // the callback actions.
                animateTo(view, yMove, xMove);
                if (dragEnabled) {
                    if (callback.isInEdgeZone()) {
                        callback.onAction(1);
                    } else if (longPressed) {
                        callback.onAction(3);
                    }
                }

                return true;
            case MotionEvent.ACTION_UP:
                //If held, you can just drag
                if (longPressed || moved) {
                    // onDragEnd fires only after real movement, so a long press without movement
                    // skips it.
                    if (moved)
                        callback.onDragEnd();

                    if (dragEnabled) {
                        // Releasing in the edge zone after moving reports 0, snaps to the
                        // callback's target and returns early, so code 2 is not sent.
                        if (moved && callback.isInEdgeZone()) {
                            callback.onAction(0);
                            animateTo(view, callback.getTargetY(), callback.getTargetX());
                            reset();
                            return true;
                        }
                    }
                    if (dragEnabled) callback.onAction(2);

                    float yUp = computeY(view, motionEvent);
                    // The 400ms settle runs only when the release position differs from the start.
                    // Its x comes from the callback, while y stays at the clamped finger position.
                    if (motionEvent.getRawX() + touchOffsetX != downX  || yUp != downY)
                        animateToWithDuration(view,
                            yUp, callback.getTargetX(), 400);
                } else {
                    //Just a click
                    animateTo(view, computeY(view, motionEvent), callback.getTargetX());

                    if (dragEnabled) {
                        callback.onAction(2);
                    }

                    // The click goes to anchorView if one is set; otherwise it goes to the touched
                    // view, which is then kept as the anchor.
                    if (anchorView == null) {
                        anchorView = view;
                    }

                    anchorView.performClick();
                }

                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only clears state and returns false, so the view does not
                // move.
                reset();
                break;
        }
        return false;
    }

    public interface DragCallbacks {
        void onDragEnd();
        float getTargetY();
        float getTargetX();
        void onAction(int flag);
        boolean isInEdgeZone();
    }

}
