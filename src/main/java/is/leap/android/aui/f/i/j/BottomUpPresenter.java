/*
 * Presents the carousel card as a sheet pinned to the bottom of the screen, with its bottom
 * corners squared off. animateIn fades the backdrop in while the card slides up from one card
 * height below its resting place, then fades the peek in. animateOut slides the card down, fades
 * the backdrop afterwards and raises a "BOTTOMUP" web event. Card height is the style's maxHeight
 * ratio of AuiState.screenHeight, held within 0.8, both in applyStyle and on resize. applyBounds
 * puts the peek above or beside the bounds depending on orientation and icon side.
 */
package is.leap.android.aui.f.i.j;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.f.i.i.AnimatorCallbackListener;
import is.leap.android.aui.util.AnimUtils;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.data.model.Style;

public class BottomUpPresenter extends BaseCarouselPresenter {

    public BottomUpPresenter(Activity activity, String tag, boolean addBeacon) {
        super(activity,tag, addBeacon);
        cardView.setEnableBottomLeftCorner(false);
        cardView.setEnableBottomRightCorner(false);

        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
        cardParams.gravity = Gravity.BOTTOM;
        cardView.setLayoutParams(cardParams);

        // Portrait phones lose the peek, and tablets get it back whatever the orientation. A
        // landscape phone keeps whatever the base presenter set.
        if (!isLandscape()) {
            headerView.setPeekEnabled(false);
        }

        if (ViewUtils.isTablet(getContext())) {
            headerView.setPeekEnabled(true);
        }
    }

    @Override
    public void animateIn(final AnimatorCallbackListener listener) {
        final int CARD_DURATION = 180;
        final int DURATION = 220;

        // Views are reset and the backdrop made transparent before any animator starts, so the
        // fade begins from zero.
        resetViews();
        backdropView.setAlpha(0f);

        // When the backdrop fade ends, the container is shown, the icon prepared and the peek
        // hidden until its own fade.
        ObjectAnimator backdropAnim = AnimUtils.alphaAnimator(backdropView, 0, 1, CARD_DURATION, null, 0, new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Ensure the container is visible
                showContainer();
                // Prepare the icons for when the card is shown
                if (isIconEnabled()) {
                    // prep the icon for animating in
                    prepareIcon();
                }

                // Hide peek
                peekView.setAlpha(0f);
            }
        });


        // Card Animation
        ObjectAnimator cardAnim = AnimUtils.translateYAnimator(cardView, CARD_DURATION, new LinearInterpolator(), 0, null, cardView.getLayoutParams().height, 0);
        // The peek fades over 40 after a 180 delay, which is when the card finishes sliding.
        ObjectAnimator peekAnim = AnimUtils.alphaAnimator(peekView, 0, 1, 40, null, CARD_DURATION, null);

        Animator[] showSet = {backdropAnim, cardAnim};
        AnimUtils.startAnimatorSetLinear(DURATION, new Animator[]{cardAnim, peekAnim}, showSet, new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Final alphas are forced to 1 in case an animator stopped short, and only then is
                // the caller's listener told.
                backdropView.setAlpha(1f);
                peekView.setAlpha(1f);

                if (listener != null) {
                    listener.onAnimationEnd(animator);
                }
            }

        });
    }

    @Override
    public void applyStyle(Style style) {
        super.applyStyle(style);

        if (style == null) {
            return;
        }

        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams)cardView.getLayoutParams();
        cardParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Example: maxHeight 0.5 with screenHeight 2000 gives a 1000 px card, while maxHeight 0 or
        // 1.2 falls back to 0.8, giving 1600 px.
        float heightRatio = getMaxHeightRatio(style);

        // Apply heights
        setSize(cardParams, (int) (AuiState.screenHeight * heightRatio));
    }

    @Override
    public void animateOut(final AnimatorCallbackListener listener) {
        final int CARD_DURATION = 180;
        final int DURATION = 260;
        // The backdrop fades over the last 80 (260 minus 180), starting once the card has finished
        // sliding down.
        ObjectAnimator backdropAnim = AnimUtils.alphaAnimator(backdropView, 1, 0, DURATION-CARD_DURATION, null, CARD_DURATION, null);
        // The card slides down by its measured height. The "BOTTOMUP" event fires when that slide
        // ends, before the backdrop fade finishes.
        ObjectAnimator cardAnim = AnimUtils.translateYAnimator(cardView, CARD_DURATION, null, 0, new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (eventListener != null) {
                    eventListener.onWebEvent("BOTTOMUP");
                }
            }
        }, cardView.getHeight());

        // The peek is removed at once rather than animated.
        peekView.setVisibility(View.GONE);
        AnimUtils.startAnimatorSetLinear(DURATION, new Animator[]{backdropAnim, cardAnim}, null, listener);
    }

    @Override
    public void resize(int w, int h) {
        FrameLayout.LayoutParams cardParams = (FrameLayout.LayoutParams)cardView.getLayoutParams();
        Style style = getStyle();

        float heightRatio = getMaxHeightRatio(style);

        // A height beyond the ratio's share of the screen is capped. Example: screenHeight 2000
        // with ratio 0.8 gives 1600.
        cardParams.height = Math.min(h, (int) (AuiState.screenHeight * heightRatio));

        // The card is capped only in height; the width set by applyStyle is left as it was.
        cardView.setLayoutParams(cardParams);

        refreshLayout();
    }

    /**
     * Landscape sets the width to AuiState.screenHeight. The tablet check runs last, so on tablets
     * the 450dp width always wins.
     */
    private void setSize(FrameLayout.LayoutParams cardParams, int height) {
        cardParams.height = height;

        if (isLandscape()) {
            cardParams.width = AuiState.screenHeight;
        }

        if (ViewUtils.isTablet(getContext())) {
            cardParams.width = ViewUtils.dpToPixelsInt(getContext(), 450);
        }
    }

    /**
     * Any ratio outside (0, 0.8] is replaced by 0.8, which also covers an unset value of 0.
     */
    private float getMaxHeightRatio(Style style) {
        float heightRatio = style.maxHeight;

        if (!(heightRatio > 0 && heightRatio <= 0.8f)) {
            heightRatio = 0.8f;
        }
        return heightRatio;
    }

    @Override
    protected void applyBounds(Rect bounds) {
        // Position the peek beside the bounds, to the left or right
        FrameLayout.LayoutParams peekParams = (FrameLayout.LayoutParams)peekView.getLayoutParams();

        float paddingH = ViewUtils.dpToPixels(getContext(), 12f);
        // In portrait the peek sits 12dp above the bounds' height measured up from the bottom; in
        // landscape it sits 12dp from the bottom.
        peekParams.bottomMargin = (isLandscape() ?
                ViewUtils.dpToPixelsInt(getContext(), 12f) :
                (int)(bounds.height() + paddingH)
        );

        float leftMargin;
        // In landscape the peek is placed just outside the bounds on the icon's side, and in
        // portrait just inside them. Example: bounds.right 1080, 36 px padding and a 150 px peek
        // give a portrait leftMargin of 894.
        if (isIconLeftAligned()) {
            leftMargin = isLandscape() ? bounds.left - paddingH - peekParams.width : bounds.left + paddingH;
        } else {
            leftMargin = isLandscape() ? bounds.right + paddingH : bounds.right - paddingH - peekParams.width;
        }

        peekParams.leftMargin = (int) leftMargin;
        peekParams.gravity = Gravity.BOTTOM | Gravity.START;

        peekView.setLayoutParams(peekParams);
    }
}
