/*
 * The constructor builds the whole view tree: a full-size FrameLayout root holding a dimmed
 * backdrop, a DraggableLayout that wraps a rounded card with a 40dp header along its top, and a
 * 48dp peek view. show attaches the root to the decor view at most once and runs animateIn.
 * dismiss runs animateOut and detaches the root when the animation ends. The header's close
 * button, outside taps and swipes are reported through the callback or the listeners the owner
 * sets. resetViews, showContainer and prepareIcon stage the views for the animations.
 */
package is.leap.android.aui.f.i.j;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import is.leap.android.aui.f.i.i.AnimatorCallbackListener;
import is.leap.android.aui.ui.DragTouchListener;
import is.leap.android.aui.ui.assist.view.DraggableLayout;
import is.leap.android.aui.ui.assist.view.HeaderView;
import is.leap.android.aui.ui.assist.view.RippleView;
import is.leap.android.aui.ui.assist.view.RoundedCardView;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.data.model.DismissAction;
import is.leap.android.core.data.model.Style;
import is.leap.android.core.util.StringUtils;

import java.util.Map;

/**
 * Base for card assists shown over the whole activity: a backdrop, a card with a header that can
 * be swiped toward the bottom edge, and a peek icon beside it. Subclasses place and animate them.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseCarouselPresenter extends BaseAssistPresenter {
    /**
     * Everything lives under this root, so hiding or detaching it removes the backdrop, card and
     * peek icon together.
     */
    final FrameLayout rootView;
    final View backdropView;
    final DraggableLayout cardContainer;
    final RoundedCardView cardView;
    final HeaderView headerView;
    /**
     * This is a RippleView when addBeacon is true and a plain View otherwise. The RippleView casts
     * in prepareIcon and dismiss rely on that flag alone.
     */
    final View peekView;
    private final boolean addBeacon;

    BaseCarouselPresenter(Activity activity, String tag, boolean addBeacon) {
        super(activity);
        setTag(tag);
        this.addBeacon = addBeacon;
        Context context = activity;
        int match = ViewGroup.LayoutParams.MATCH_PARENT;

        rootView = new FrameLayout(context);
        backdropView = new View(context);
        // ARGB black at alpha 0x99, so the activity stays visible behind a dim layer.
        backdropView.setBackgroundColor(0x99000000);
        rootView.addView(backdropView, new FrameLayout.LayoutParams(match, match));

        cardContainer = new DraggableLayout(context);
        DraggableLayout.Params params = new DraggableLayout.Params();
        // These params are set now so the container has some before its first layout. The card's
        // layout listener below replaces them.
        params.edge = 1;
        cardContainer.setParams(params);
        rootView.addView(cardContainer, new FrameLayout.LayoutParams(match, match));

        cardView = new RoundedCardView(context);
        // No style exists yet, so the radius is computed with null and 16. applyStyle recomputes
        // it once a style arrives.
        cardView.setCornerRadius(getCornerRadiusPx(null, 16));
        cardContainer.addView(cardView, new FrameLayout.LayoutParams(match, match));
        // The card rests where it is laid out, so a released drag settles back there.
        cardView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A new Params object is made on every layout change. It keeps edge 1 and records
                // the card's latest left and top as limits, so a resize or move updates where a
                // drag settles.
                DraggableLayout.Params restParams = new DraggableLayout.Params();
                restParams.edge = 1;
                restParams.leftLimit = left;
                restParams.topLimit = top;
                cardContainer.setParams(restParams);
            }
        });

        headerView = new HeaderView(context);
        // The header is a fixed 40dp tall and gravity-top inside the card, so it overlaps the top
        // of whatever content the card holds.
        cardView.addView(headerView, new FrameLayout.LayoutParams(match,
                ViewUtils.dpToPixelsInt(context, 40), Gravity.TOP));
        headerView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may not be set yet when the header is tapped; such a tap is
                // ignored.
                if (callback != null) callback.sendEvent("crossClick");
            }
        });

        int peekSize = ViewUtils.dpToPixelsInt(context, 48);
        if (addBeacon) {
            peekView = new RippleView(context);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            peekView = new View(context);
            peekView.setBackground(circle);
        }
        // Hidden until prepareIcon makes it visible. resetViews hides it again.
        peekView.setVisibility(View.GONE);
        // It is added after the card container, so it draws above both the card and the backdrop.
        rootView.addView(peekView, new FrameLayout.LayoutParams(peekSize, peekSize));
    }

    public View getView() {
        return rootView;
    }

    public void setSwipeListeners(DraggableLayout.SwipeActionListener swipeActionListener,
                                  DraggableLayout.CompletionListener completionListener) {
        cardContainer.setSwipeActionListener(swipeActionListener);
        cardContainer.setCompletionListener(completionListener);
    }

    public void animateDismiss(int edge) {
        cardContainer.animateDismiss(edge);
    }

    /**
     * Lets the peek icon be dragged along the screen edge.
     */
    public void setDragCallbacks(DragTouchListener.DragCallbacks dragCallbacks, AppExecutors executors) {
        // The peek view's layout width is its 48dp size converted to pixels, and it is passed to
        // the drag listener as the icon size.
        DragTouchListener dragTouchListener = new DragTouchListener(dragCallbacks, executors,
                peekView.getLayoutParams().width);
        dragTouchListener.setView(peekView);
        peekView.setOnTouchListener(dragTouchListener);
    }

    @Override
    public void applyStyle(Style style) {
        if (style == null) return;
        cardView.setCornerRadius(getCornerRadiusPx(style, 16));
        cardView.setElevation(getElevationPx(style, 8));
        // Color.parseColor throws on text it cannot read, and nothing in applyStyle catches that,
        // so the exception leaves the method.
        if (StringUtils.isNotNullAndNotEmpty(style.bgColor)) {
            cardView.setCardColor(Color.parseColor(style.bgColor));
        }
    }

    @Override
    public void applyDismissAction(DismissAction dismissAction) {
        // The card is dismissed through its close button or a swipe, and where the action allows
        // it, by a tap above the card.
        if (dismissAction == null || !dismissAction.outsideClick) return;
        // Only an ACTION_DOWN above the card's current top is consumed. The top includes
        // translationY, so the test follows the card while it is slid. Example: top 600 and
        // translationY 200 make any touch with y below 800 an outside tap. Every other event
        // returns false and goes on to the container's own touch handling.
        cardContainer.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN
                    || event.getY() >= cardView.getTop() + cardView.getTranslationY()) return false;
            if (callback != null) callback.sendEvent("outsideAnchorClick");
            return true;
        });
    }

    @Override
    public void applyProperties(String propertyKey, Map<String, String> extras) {
    }

    @Override
    public void applyPosition(Rect bounds, Rect parent, String alignment) {
        // The alignment argument is ignored. usesAlignment returns false, so only the bounds
        // matter.
        applyBounds(bounds);
    }

    @Override
    public boolean usesAlignment() {
        return false;
    }

    @Override
    public void onContentHeightChanged(int height) {
        // The width argument of resize is unused, because resize only asks the root for a new
        // layout.
        resize(cardView.getWidth(), height);
    }

    void resize(int w, int h) {
        refreshLayout();
    }

    /**
     * Undoes the alpha and translation left by an earlier animation. The container is made
     * INVISIBLE rather than GONE, so it keeps its layout while hidden.
     */
    void resetViews() {
        backdropView.setAlpha(1f);
        cardView.setTranslationY(0f);
        cardView.setAlpha(1f);
        headerView.setAlpha(1f);
        peekView.setAlpha(1f);
        peekView.setVisibility(View.GONE);
        cardContainer.setTranslationX(0f);
        cardContainer.setTranslationY(0f);
        cardContainer.setVisibility(View.INVISIBLE);
    }

    void showContainer() {
        cardContainer.setVisibility(View.VISIBLE);
    }

    void prepareIcon() {
        peekView.setVisibility(View.VISIBLE);
        // This cast holds only because peekView was built as a RippleView whenever addBeacon is
        // true.
        if (addBeacon) ((RippleView) peekView).startRipple();
    }

    void refreshLayout() {
        rootView.requestLayout();
    }

    @Override
    public void setHidden(boolean hidden) {
        rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        Activity activity = getActivity();
        // The parent check keeps a repeated show from adding the root twice. With no activity, the
        // root stays detached and is only made visible.
        if (activity != null && rootView.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(rootView);
        }
        setHidden(false);
        // No end listener is passed, so nothing runs when the entry animation finishes.
        animateIn(null);
    }

    @Override
    public void dismiss() {
        // The framework calls onAnimationEnd after a cancel as well, so the root is hidden and
        // detached in both cases.
        animateOut(new AnimatorCallbackListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHidden(true);
                if (addBeacon) ((RippleView) peekView).stopRipple();
                // The root may never have been attached, for example when show found no activity,
                // so its parent is checked before removal.
                if (rootView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
            }
        });
    }
}
