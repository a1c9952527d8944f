/*
 * Lets its child be dragged along one axis with ViewDragHelper, where the axis and limits come
 * from a Params object that must be set before any touch arrives. On release the child is either
 * reported as swiped, through SwipeActionListener with the edge, or settled back to leftLimit and
 * topLimit. computeScroll drives that settling frame by frame. animateDismiss separately slides
 * the whole layout off screen by translation and then calls the CompletionListener.
 */
package is.leap.android.aui.ui.assist.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.f.i.i.AnimatorCallbackListener;

public class DraggableLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    private Params params;

    private CompletionListener completionListener;
    private SwipeActionListener swipeActionListener;
    /**
     * Scaled system threshold, in pixels per second, that separates a fling from a slow release in
     * onViewReleased.
     */
    private int minFlingVelocity;

    public DraggableLayout(Context context) {
        super(context);
        init(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraggableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A sensitivity of 0.125 makes ViewDragHelper's touch slop eight times the normal value,
        // so a drag starts only after a longer move.
        dragHelper = ViewDragHelper.create(this, 0.125f, new DragCallback());
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void animateDismiss(int edge) {
        float[] points = null;
        Property<View, Float> property = null;
        long duration = 200L;
        // Edges 2 and 3 animate translationX over 300ms from a fixed start. Edges 1 and 0 give one
        // target, twice the cached height down or up, so the animation starts from the current
        // translationY and lasts 200ms.
        if (edge == 2) {
            property = FrameLayout.TRANSLATION_X;
            points = new float[]{0, -getWidth()};
            duration = 300L;
        } else if (edge == 3) {
            property = FrameLayout.TRANSLATION_X;
            points = new float[]{AuiState.cachedWidth - getWidth(), AuiState.cachedWidth};
            duration = 300L;
        } else if (edge == 1) {
            property = FrameLayout.TRANSLATION_Y;
            points = new float[]{AuiState.cachedHeight * 2};
        } else if (edge == 0) {
            property = FrameLayout.TRANSLATION_Y;
            points = new float[]{-AuiState.cachedHeight * 2};
        } else {
            duration = 0L;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, property, points);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addListener(new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Called at the end of the animation, once the layout is already off screen.
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        animator.start();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances a settle started by settleCapturedViewAt and asks for another frame until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeds every event to the helper but returns FrameLayout's own decision, so children
        // still receive their touches.
        dragHelper.processTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here for the helper.
        return true;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public void setSwipeActionListener(SwipeActionListener swipeActionListener) {
        this.swipeActionListener = swipeActionListener;
    }

    public static class Params {
        /**
         * leftLimit and topLimit are the rest position the child settles back to after a release
         * that is not a swipe.
         */
        public int leftLimit = 0;
        public int topLimit = 0;
        // 0: top, 1: bottom, 2: left, 3: right
        public int edge;
    }

    public interface SwipeActionListener {
        void onSwipeAction(int edge);
    }

    public interface CompletionListener {
        void onCompletion();
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child can be captured, from any pointer.
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Top and bottom edges pin x to leftLimit. The left edge cannot move right of 0, and
            // the right edge cannot move left of 0.
            if (params.edge == 0 || params.edge == 1) {
                return params.leftLimit;
            }
            if (params.edge == 2) {
                if (left > 0) {
                    return 0;
                }
            }
            if (params.edge == 3) {
                if (left < 0) {
                    return 0;
                }
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The top edge lets the child move only up from topLimit and the bottom edge only
            // down; the left and right edges pin y to 0.
            if (params.edge == 0) {
                return Math.min(top, params.topLimit);
            } else if (params.edge == 1) {
                return Math.max(top, params.topLimit);
            }
            return 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            if (params.edge == 2 || params.edge == 3) {
                return getWidth();
            } else {
                return params.leftLimit;
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return child.getHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean toCapture = false;
            if (params.edge == 0) {
                // With layout height 1500, a slow release needs the child's bottom above 500 and a
                // fast one above 750.
                int threshold = Math.abs(yvel) < minFlingVelocity ? getHeight() / 3 : getHeight() / 2;
                toCapture = releasedChild.getBottom() < threshold;
            } else if (params.edge == 1) {
                // Measured from where the child rests: with a child height of 900, a fast downward
                // fling needs it 300 lower, and anything else 450 lower.
                int threshold = yvel > minFlingVelocity ? releasedChild.getHeight() / 3 : releasedChild.getHeight() / 2;
                toCapture = releasedChild.getTop() - params.topLimit > threshold;
            } else if (params.edge == 2) {
                // A fast leftward fling uses the full width. With width 1080 that is right < 1080;
                // otherwise right < 360.
                int threshold = xvel < -minFlingVelocity ? getWidth() : getWidth() / 3;
                toCapture = releasedChild.getRight() < threshold;
            } else if (params.edge == 3) {
                // With width 1080, a fast rightward fling needs the left edge past 180 and
                // anything else past 360.
                int threshold = xvel > minFlingVelocity ? getWidth() / 6 : getWidth() / 3;
                toCapture = releasedChild.getLeft() > threshold;
            }
            if (toCapture && swipeActionListener != null) {
                swipeActionListener.onSwipeAction(params.edge);
            } else {
                // A release that is not a swipe, or one with no listener, slides back to the rest
                // position; invalidate starts the computeScroll frames.
                dragHelper.settleCapturedViewAt(params.leftLimit, params.topLimit);
                invalidate();
            }
        }
    }
}
