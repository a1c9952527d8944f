/*
 * Presents the carousel with square corners and neither peek nor close in the header, fading it in
 * rather than sliding it. The extra prop carouselType picks the mode: "overlay" applies the base
 * style and lets resize set the card height, while "fullscreen" leaves both alone. animateIn fades
 * the backdrop, card, header and peek in a staggered order. animateOut clears the backdrop almost
 * at once and, when executors are set, raises a "FULLSCREEN" web event after FULL_DURATION.
 */
package is.leap.android.aui.f.i.j;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import is.leap.android.aui.f.i.i.AnimatorCallbackListener;
import is.leap.android.aui.util.AnimUtils;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.data.model.ExtraProps;
import is.leap.android.core.data.model.Style;

public class CarouselPresenter extends BaseCarouselPresenter {
    public CarouselPresenter(Activity activity, String tag) {
        super(activity, tag, false);
        headerView.setPeekEnabled(false);
        headerView.setCloseEnabled(false);

        // No rounded corners
        cardView.setCornerRadius(0);
    }

    @Override
    protected void applyBounds(Rect bounds) {
        // Align the peek to the top and left or right
        FrameLayout.LayoutParams peekParams = (FrameLayout.LayoutParams)peekView.getLayoutParams();

        // Peek is inset 12dp
        int peekPadding = ViewUtils.dpToPixelsInt(getContext(), 12);
        // The top inset is set for both sides, but each branch sets only the horizontal margin on
        // its own side, together with the matching gravity.
        peekParams.topMargin = peekPadding;
        if (isIconLeftAligned()) {
            peekParams.leftMargin = peekPadding;
            peekParams.gravity = Gravity.TOP | Gravity.START;
        } else {
            peekParams.rightMargin = peekPadding;
            peekParams.gravity = Gravity.TOP | Gravity.END;
        }

        peekView.setLayoutParams(peekParams);
    }

    @Override
    public void animateIn(final AnimatorCallbackListener listener) {
        // Fade in the backdrop and the card
        final int FADE_DURATION = 150;
        final int DURATION = 200;

        resetViews();
        // The container is shown before the fades, unlike the bottom-up variant, which shows it
        // when the backdrop fade ends.
        showContainer();

        ObjectAnimator backdropAnim = AnimUtils.alphaAnimator(backdropView, 0, 1, FADE_DURATION, null, 0, null);
        cardView.setAlpha(0f);
        ObjectAnimator cardAnim = AnimUtils.alphaAnimator(cardView, 0, 1, FADE_DURATION, null, 0, new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                cardView.setAlpha(1f);
                if (isIconEnabled()) {
                    // Quickly show the icon when the layout animation is done
                    prepareIcon();
                }
            }
        });

        headerView.setAlpha(0f);
        // Timeline: card and backdrop fade over 0 to 150, the header over 100 to 200, and the peek
        // over 150 to 200, so the peek appears once the card is opaque.
        ObjectAnimator headerFade = AnimUtils.alphaAnimator(headerView, 0, 1, FADE_DURATION-50, null, FADE_DURATION-50, null);
        peekView.setAlpha(0f);
        ObjectAnimator peekFade = AnimUtils.alphaAnimator(peekView, 0, 1, DURATION-FADE_DURATION, null, FADE_DURATION, null);

        AnimUtils.startAnimatorSetLinear(DURATION, new Animator[]{cardAnim, backdropAnim, headerFade}, new Animator[]{cardAnim, peekFade}, new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Forcing the header and peek to full alpha guards against an animator that
                // stopped early, before the caller is told.
                headerView.setAlpha(1f);
                peekView.setAlpha(1f);

                if (listener != null) {
                    listener.onAnimationEnd(animator);
                }
            }
        });
    }

    @Override
    public void applyStyle(Style style) {

        // The style is applied only for "overlay". With no extra props the base styling is skipped
        // as well.
        ExtraProps extras = getExtraProps();
        if (extras == null) {
            return;
        }

        String name = extras.getStringProp("carouselType");

        // A missing or unknown carouselType applies nothing.
        if (name == null) {
            return;
        }
        switch (name) {
            case "fullscreen":
                // Do nothing
                break;
            case "overlay":
                super.applyStyle(style);
                break;
        }
    }

    @Override
    public void animateOut(AnimatorCallbackListener listener) {
        final long FULL_DURATION = 120;
        final int BY_PASS_LISTENER = 1;
        // A duration of 1 makes the fade near-instant, so the caller's listener fires almost at
        // once.
        ObjectAnimator fadeOut = AnimUtils.alphaAnimator(backdropView, 1, 0, BY_PASS_LISTENER, null, 0, new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd(animator);
                }
            }
        });
        fadeOut.start();

        // Without executors the "FULLSCREEN" event is never raised, although the fade and its
        // listener still run.
        if (executors == null) {
            return;
        }

        // Notify the event listener after a short delay.
        executors.mainThread().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onWebEvent("FULLSCREEN");
                }
            }
        }, FULL_DURATION);
    }

    @Override
    void resize(int w, int h) {
        ExtraProps extras = getExtraProps();
        if (extras != null && "overlay".equals(extras.getStringProp("carouselType"))) {
            FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            cardParams.height = h > 0 ? h : cardParams.height;
            cardView.setLayoutParams(cardParams);
        }
        refreshLayout();
    }
}
