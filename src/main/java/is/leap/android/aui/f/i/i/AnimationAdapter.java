/*
 * Listener base that leaves repeat events empty, so subclasses need to handle only animation start
 * and end.
 */
package is.leap.android.aui.f.i.i;

import android.view.animation.Animation;

@SuppressWarnings("WeakerAccess")
public abstract class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public abstract void onAnimationStart(Animation animation);
}
