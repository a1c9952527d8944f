/*
 * Builds Android property animators for scale, alpha and X/Y translation, and combines them into
 * animator sets that start at once. The animator builders return unstarted ObjectAnimators with
 * the given duration, an optional interpolator, a start delay applied only when positive, and an
 * optional listener. Callers collect those animators into arrays for startAnimatorSet, which plays
 * them together and/or in sequence. The translation helpers instead use view animations, which
 * move only what the view draws and leave its translation properties unchanged.
 */
package is.leap.android.aui.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import is.leap.android.aui.f.i.i.AnimatorCallbackListener;

public class AnimUtils {

    /**
     * Configures, starts and returns the set, so it is already running on return. The children
     * keep their own durations; a non-positive delay leaves their own delays in place. When both
     * arrays are given, both are applied to the same set.
     */
    public static AnimatorSet startAnimatorSet(
            int duration,
            Interpolator interpolator,
            Animator[] parallelAnimators,
            Animator[] sequentialAnimators,
            long startDelay,
            AnimatorCallbackListener animatorListener) {

        AnimatorSet animatorSet = new AnimatorSet();

        // duration is the caller's nominal total only: a set duration would override the duration of
        // every child animator, so the children keep their own.

        if (interpolator != null) {
            // An AnimatorSet interpolator is pushed onto its child animations, so a non-null value
            // here replaces whatever interpolator each child was built with.
            animatorSet.setInterpolator(interpolator);
        }

        if (parallelAnimators != null) {
            // All these children begin when the set starts, but each one's own start delay still
            // offsets it.
            animatorSet.playTogether(parallelAnimators);
        }
        if (sequentialAnimators != null) {
            animatorSet.playSequentially(sequentialAnimators);
        }

        if (animatorListener != null) {
            // The listener gets events for the whole set, such as its start and end, not for each
            // child.
            animatorSet.addListener(animatorListener);
        }

        if (startDelay > 0) {
            // A delay of zero or below leaves the set's default delay in place.
            animatorSet.setStartDelay(startDelay);
        }

        animatorSet.start();
        return animatorSet;
    }

    /**
     * Returns the animator unstarted; the caller starts it or adds it to a set. The
     * duration is applied even when it is zero.
     */
    public static ObjectAnimator scaleAnimator(View view, float scaleStartX, float scaleEndX,
                                               float scaleStartY, float scaleEndY, int duration,
                                               Interpolator interpolator, int startDelay, Animator.AnimatorListener animatorListener) {

        // A single animator drives both scale properties, so X and Y share timing and
        // interpolator; for example, 0.8 to 1 on both axes gives uniform growth.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleStartX, scaleEndX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleStartY, scaleEndY));
        scaleAnimator.setDuration(duration);
        if (interpolator != null) {
            scaleAnimator.setInterpolator(interpolator);
        }
        // The delay is an int, and zero or negative values are ignored.
        if (startDelay > 0) {
            scaleAnimator.setStartDelay(startDelay);
        }
        if (animatorListener != null) {
            scaleAnimator.addListener(animatorListener);
        }
        return scaleAnimator;
    }

    /**
     * Fades View.ALPHA from alphaStart to alphaEnd and returns the animator unstarted, with the
     * same optional settings as scaleAnimator.
     */
    public static ObjectAnimator alphaAnimator(View view,
                                               float alphaStart, float alphaEnd, int duration,
                                               Interpolator interpolator, int startDelay, Animator.AnimatorListener animatorListener) {

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, alphaStart, alphaEnd);
        alphaAnimator.setDuration(duration);
        if (interpolator != null) {
            alphaAnimator.setInterpolator(interpolator);
        }
        if (startDelay > 0) {
            alphaAnimator.setStartDelay(startDelay);
        }
        if (animatorListener != null) {
            alphaAnimator.addListener(animatorListener);
        }
        return alphaAnimator;
    }

    /**
     * translationsStart holds pixel keyframes for View.TRANSLATION_X; a single value animates from
     * the current translation to that value, and two or more values are visited in order.
     */
    public static ObjectAnimator translateXAnimator(View view, int duration,
                                                    Interpolator interpolator, int startDelay, Animator.AnimatorListener animatorListener,
                                                    float... translationsStart) {
        return propertyAnimator(view, View.TRANSLATION_X, duration, interpolator, startDelay, animatorListener,
                translationsStart);
    }

    public static ObjectAnimator translateYAnimator(View view, int duration,
                                                    Interpolator interpolator, int startDelay, Animator.AnimatorListener animatorListener,
                                                    float... translationsStart) {
        return propertyAnimator(view, View.TRANSLATION_Y, duration, interpolator, startDelay, animatorListener,
                translationsStart);
    }

    /**
     * Shared builder for the translation animators. A null interpolator or listener is skipped,
     * and a non-positive delay is not set.
     */
    private static ObjectAnimator propertyAnimator(View view, Property<View, Float> property,
                                                   int duration, Interpolator interpolator, int startDelay,
                                                   Animator.AnimatorListener animatorListener, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if (startDelay > 0) {
            animator.setStartDelay(startDelay);
        }
        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }
        return animator;
    }

    /**
     * Runs the set with a linear interpolator that overrides the children's own interpolators. The
     * zero delay fails the positive check, so the set gets no delay. The started set is not
     * returned, so the caller cannot cancel it.
     */
    public static void startAnimatorSetLinear(int duration,
                                              Animator[] parallelAnimators, Animator[] sequentialAnimators,
                                              AnimatorCallbackListener onEventCallback) {
        startAnimatorSet(duration, new LinearInterpolator(), parallelAnimators, sequentialAnimators, 0, onEventCallback);
    }

    public static void startTranslation(View v, float fromXValue, float toXValue, float fromYValue,
                                        float toYValue, int duration, Interpolator interpolator, Animation.AnimationListener listener) {

        // TranslateAnimation values are pixel offsets from the view's laid-out position. The
        // layout and touch area do not move.
        Animation anim = new TranslateAnimation(fromXValue, toXValue, fromYValue, toYValue);
        anim.setDuration(duration);
        // Unlike the animator builders, the interpolator is set even when it is null.
        anim.setInterpolator(interpolator);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        v.startAnimation(anim);
    }

    public static void startTranslationX(View v, float fromXValue, float toXValue, int duration,
                                         Interpolator interpolator, Animation.AnimationListener listener) {
        // Both Y offsets are zero, so the view slides only horizontally.
        startTranslation(v, fromXValue, toXValue, 0, 0, duration, interpolator, listener);
    }
}
