/*
 * Draws a tap hint: a finger image over a RippleView inside a centred 100dp container. Clipping is
 * off at both levels, so scaling and the ripple may draw beyond their bounds. startAnimation
 * builds the finger scale and ripple radius and fade animators and hands them to AnimUtils. The
 * scale-down end plays the ripple, and the set's end listener resets the ripple and starts the set
 * again until it is cancelled. stopAnimation hides everything and cancels the set. Touches are
 * compared in raw screen coordinates with anchorBounds, and a hit is reported to the
 * AnchorClickListener.
 */
package is.leap.android.aui.ui.assist.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import is.leap.android.aui.LeapAUIInternal;
import is.leap.android.aui.R;
import is.leap.android.aui.f.i.i.AnimatorCallbackListener;
import is.leap.android.aui.ui.web.AnchorClickListener;
import is.leap.android.aui.util.AnimUtils;
import is.leap.android.aui.util.ViewUtils;

/**
 * Hint view consisting of a finger view and a ripple view that alternately run animations.
 */
public class FingerRippleView extends FrameLayout {

    private View fingerView;
    private RippleView rippleView;
    private FrameLayout container;
    private AnimatorSet animatorSet;

    /**
     * Compared with getRawX and getRawY, so it must be in screen coordinates; null means no touch
     * counts as inside.
     */
    private Rect anchorBounds;
    private AnchorClickListener clickListener;

    public FingerRippleView(Context context) {
        super(context);
        init(context);
    }

    public void stopAnimation() {
        setVisibility(View.INVISIBLE);
        rippleView.reset();
        fingerView.setVisibility(View.INVISIBLE);
        // The set may be null if startAnimation never ran.
        if (animatorSet != null) animatorSet.cancel();
    }

    public void init(Context context) {
        // The container must exist before addRippleView, which adds the ripple into it.
        container = (FrameLayout) LeapAUIInternal.getInstance().inflate(R.layout.leap_finger_ripple_layout);
        setClipChildren(false);
        setClipToPadding(false);
        addRippleView(context, false);
        fingerView = container.findViewById(R.id.finger_view);
        // Pivot at the top, 18dp from the left, so the finger shrinks toward that point.
        fingerView.setPivotY(0);
        fingerView.setPivotX(ViewUtils.dpToPixels(context, 18f));
        addView(container);
        // Read after addView, which gives the container layout params if it had none.
        final LayoutParams layoutParams = ((LayoutParams) container.getLayoutParams());
        layoutParams.width = layoutParams.height = ViewUtils.dpToPixelsInt(context, 100);
        layoutParams.gravity = Gravity.CENTER;
        container.setLayoutParams(layoutParams);
        container.setClipChildren(false);
        container.setClipToPadding(false);
        rippleView.reset();
    }

    public void addRippleView(Context context, boolean isOverlay) {
        rippleView = new RippleView(context);
        int size = ViewUtils.dpToPixelsInt(context, 70);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        rippleView.setLayoutParams(layoutParams);
        // Index 0 puts the ripple beneath the finger in drawing order.
        container.addView(rippleView, 0);
    }

    boolean isInsideAnchor(float x, float y) {
        if (anchorBounds == null) return false;
        // Edges count as inside.
        return x >= anchorBounds.left && x <= anchorBounds.right &&
               y >= anchorBounds.top && y <= anchorBounds.bottom;
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
        fingerView.setVisibility(VISIBLE);

        ObjectAnimator scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(fingerView,
            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.66f),
            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.66f));
        scaleDownAnimator.setInterpolator(new FastOutSlowInInterpolator());
        scaleDownAnimator.addListener(new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The ripple starts only after the finger has finished pressing down.
                rippleView.play();
            }
        });
        scaleDownAnimator.setDuration(300);

        ObjectAnimator scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(fingerView,
            PropertyValuesHolder.ofFloat("scaleX", 0.66f, 1.0f),
            PropertyValuesHolder.ofFloat("scaleY", 0.66f, 1.0f));
        scaleUpAnimator.setDuration(300);
        scaleUpAnimator.setInterpolator(new FastOutSlowInInterpolator());

        final float radius = ViewUtils.dpToPixels(getContext(), 35f);
        // ObjectAnimator sets "radius" by name, so RippleView needs a matching float setter.
        ObjectAnimator rippleRadiusAnimator = ObjectAnimator.ofFloat(rippleView, "radius",
            new float[]{0f, radius});
        rippleRadiusAnimator.setDuration(900);
        rippleRadiusAnimator.setInterpolator(new FastOutSlowInInterpolator());

        ObjectAnimator rippleHintAnimator = ObjectAnimator.ofFloat(rippleView, View.ALPHA,
            new float[]{1.0f, 0.0f});
        rippleHintAnimator.setDuration(750);
        rippleHintAnimator.setInterpolator(new FastOutSlowInInterpolator());
        // A 150ms delay plus 750ms of fading ends together with the 900ms radius growth.
        rippleHintAnimator.setStartDelay(150);

        animatorSet = AnimUtils.startAnimatorSet(-1, null,
            new Animator[]{scaleUpAnimator, rippleRadiusAnimator, rippleHintAnimator},
            new Animator[]{scaleDownAnimator, scaleUpAnimator}, 200, new AnimatorCallbackListener() {
                // Resets the ripple and starts the same set again, so the hint repeats, unless
                // stopAnimation cancelled it.
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The ripple is cleared before each repeat so the next cycle starts from
                    // nothing.
                    rippleView.reset();
                    if (!isCancelled()) animatorSet.start();
                }
            }
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates, to match anchorBounds.
        float x = event.getRawX(), y = event.getRawY();

        if (clickListener != null && isInsideAnchor(x, y)) {
            clickListener.onAnchorClick();
            // Both paths return false; after a false ACTION_DOWN the rest of the gesture is not
            // sent here, so the click fires on the first touch inside the anchor.
            return false;
        }

        return false;
    }

    public void setAnchorBounds(Rect anchorBounds) {
        this.anchorBounds = anchorBounds;
    }

    public void setOnAnchorClickListener(AnchorClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
