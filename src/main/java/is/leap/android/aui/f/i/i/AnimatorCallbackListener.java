package is.leap.android.aui.f.i.i;

import android.animation.Animator;

/**
 * Animator listener whose users override only onAnimationEnd. A cancelled animator still gets
 * onAnimationEnd from the framework; isCancelled tells the two apart.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AnimatorCallbackListener implements Animator.AnimatorListener {
    private boolean cancelled;

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public abstract void onAnimationEnd(Animator animation);

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
