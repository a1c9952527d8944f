/*
 * Shows a pulsing ripple beacon at a corner, an edge midpoint or the centre of an anchor rect,
 * inside a container that also serves as the click target. initView builds the container around
 * the ripple view, registers for anchor clicks, attaches the view and resets it to a red 18dp
 * default. applyStyle then recolours and resizes it from the style and extra props. applyPosition
 * places the beacon by alignment and grows the container to the union of beacon and anchor. Clicks
 * go out as an "anchorClick" event only while the presenter is interactive, and show and hide
 * toggle the container and start or stop the ripple.
 */
package is.leap.android.aui.f.i.j;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import is.leap.android.aui.ui.web.AnchorClickListener;
import is.leap.android.aui.f.m.AnchorContainer;
import is.leap.android.aui.util.ViewUtils;
import is.leap.android.aui.ui.assist.view.RippleView;
import is.leap.android.core.data.model.DismissAction;
import is.leap.android.core.data.model.ExtraProps;
import is.leap.android.core.data.model.Style;

import java.util.ArrayList;

public class BeaconPresenter extends BasePresenter implements AnchorClickListener {
    private RippleView beaconView;
    private AnchorContainer container;
    /**
     * Beacon diameter in pixels. resetStyle and applyStyle set it, and applyPosition uses it for
     * both the ripple and the click area.
     */
    private int beaconSize;

    public BeaconPresenter(Activity activity, View targetView, String tag) {
        super(activity, targetView);
        initView(activity, tag, false);
    }

    /**
     * Order matters here: the ripple view must exist and be inside the container before
     * attachView, and resetStyle needs beaconView, which is created here.
     */
    public void initView(Activity activity, String tag, boolean offset) {
         container = new AnchorContainer(getContext());
         beaconView = new RippleView(getContext());
         container.addView(beaconView);
         container.setOnAnchorClickListener(this);
         setHidden(false);
         attachView();

         resetStyle();
         ViewUtils.setAccessibilityLabel(beaconView, tag);
    }

    /**
     * Defaults used until a style arrives: a red ripple, full opacity and an 18dp diameter.
     */
    private void resetStyle() {
        setRippleColor("#FF0000");
        beaconView.setAlpha(1f);
        beaconSize = ViewUtils.dpToPixelsInt(getContext(), 18);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void applyDismissAction(DismissAction dismissAction) {
        // Ignore. Beacon is not dismissable
    }

    /**
     * A null style keeps the reset defaults. A positive beaconRippleSize extra replaces the 18dp
     * size, and any other value restores 18dp. The width and timing values are passed to the
     * ripple on every styled call.
     */
    @Override
    public void applyStyle(Style style) {
        if (style == null) {
            return;
        }

        // Apply any custom styles
        setRippleColor(style.bgColor);

        // Apply Render Extras
        ExtraProps extras = getExtraProps();
        if (extras != null) {
            int customBeaconRipple = extras.getIntProp("beaconRippleSize");
            int beaconRipple = customBeaconRipple > 0 ? customBeaconRipple : 18;
            beaconSize = ViewUtils.dpToPixelsInt(getContext(), beaconRipple);
        }

        beaconView.setWidth(beaconSize);
        beaconView.setAnimationTime(2500);
        beaconView.setDelayTime(350);

    }

    /**
     * The beacon is centred on the anchor point picked by alignment, and the container is then
     * sized to cover both beacon and anchor, so a tap on either counts as an anchor click.
     */
    @Override
    public void applyPosition(Rect anchor, Rect screen, String alignment) {
        // Reuses existing layout params when present, so only the size and gravity change.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) beaconView.getLayoutParams();

        if (params == null) {
            params = new FrameLayout.LayoutParams(beaconSize, beaconSize);
        } else {
            params.width = beaconSize;
            params.height = beaconSize;
        }

        int gravity = Gravity.CENTER;
        int beaconX;
        int beaconY;
        // Subtracting half the size puts the beacon's centre exactly on the chosen anchor point.
        int halfSize = (int) (beaconSize / 2.0f);

        switch (alignment) {
            case "top_left":
            case "left":
                // Gravity places the beacon inside the container. Because the container is the
                // union rect, the beacon's own corner or edge coincides with the container's on
                // that side.
                gravity = Gravity.START | Gravity.TOP;
                beaconX = anchor.left - halfSize;
                beaconY = anchor.top - halfSize;
                break;
            case "top_right":
            case "right":
                gravity = Gravity.END | Gravity.TOP;
                beaconX = anchor.right - halfSize;
                beaconY = anchor.top - halfSize;
                break;
            case "bottom_left":
                gravity = Gravity.START | Gravity.BOTTOM;
                beaconX = anchor.left - halfSize;
                beaconY = anchor.bottom - halfSize;
                break;
            case "bottom_right":
                gravity = Gravity.END | Gravity.BOTTOM;
                beaconX = anchor.right - halfSize;
                beaconY = anchor.bottom - halfSize;
                break;
            case "top":
            case "top_center":
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                beaconX = anchor.centerX() - halfSize;
                beaconY = anchor.top - halfSize;
                break;
            case "bottom":
            case "bottom_center":
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                beaconX = anchor.centerX() - halfSize;
                beaconY = anchor.bottom - halfSize;
                break;
            case "left_center":
                gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                beaconX = anchor.left - halfSize;
                beaconY = anchor.centerY() - halfSize;
                break;
            case "right_center":
                gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                beaconX = anchor.right - halfSize;
                beaconY = anchor.centerY() - halfSize;
                break;
            case "center":
                gravity = Gravity.CENTER;
                beaconX = anchor.centerX() - halfSize;
                beaconY = anchor.centerY() - halfSize;
                break;
            // An unknown alignment puts the beacon at (0, 0), so the click area below stretches
            // from the origin to the anchor's far corner.
            default:
                gravity = Gravity.CENTER;
                beaconX = 0;
                beaconY = 0;
                break;
        }

        params.gravity = gravity;
        beaconView.setLayoutParams(params);

        // The click area is the union of the beacon square and the anchor. Example: a 54 px
        // beacon, top_left, anchor (100,200)-(300,260) gives a beacon at (73,173) and a click area
        // (73,173)-(300,260), that is 227 by 87 px.
        Rect clickArea = new Rect();
        clickArea.left = Math.min(beaconX, anchor.left);
        clickArea.top = Math.min(beaconY, anchor.top);
        clickArea.right = Math.max(beaconX + beaconSize, anchor.right);
        clickArea.bottom = Math.max(beaconY + beaconSize, anchor.bottom);

        // Move the new container too as this is the area we turn clickable
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (containerParams == null) {
            containerParams = new FrameLayout.LayoutParams(clickArea.width(), clickArea.height());
        } else {
            containerParams.width = clickArea.width();
            containerParams.height = clickArea.height();
        }
        // The container is positioned by margins, so it relies on a parent that honours
        // FrameLayout margins from its top-left.
        containerParams.topMargin = clickArea.top;
        containerParams.leftMargin = clickArea.left;

        container.setLayoutParams(containerParams);

        // The container receives the click area shifted by getOffset as its anchor bounds.
        Rect offsetRect = applyOffset(clickArea, getOffset());
        container.setAnchorBounds(offsetRect);
    }

    @Override
    public void onAnchorClick() {
        if (!interactive) {
            return;
        }

        if (callback != null) {
            callback.sendEvent("anchorClick");
        }
    }

    @Override
    public void hide() {
        super.hide();
        // The ripple is stopped as well as hidden, so it does not keep animating while gone.
        container.setVisibility(View.GONE);
        beaconView.stopRipple();
    }

    @Override
    public void show() {
        super.show();
        container.setVisibility(View.VISIBLE);
        // Posting defers startRipple to a later turn of the view's message queue, after the
        // visibility change.
        beaconView.post(new Runnable() {
            @Override
            public void run() {
                beaconView.startRipple();
            }
        });
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. The one parsed colour fills
     * both of the two ripples.
     */
    private void setRippleColor(String bgColor) {
        ArrayList<Integer> colorList = new ArrayList<>();
        // Use the same color for both ripples
        Integer ripColor = Color.parseColor(bgColor);
        colorList.add(ripColor);
        colorList.add(ripColor);

        beaconView.setRippleCount(2);
        beaconView.setRippleColors(colorList);
    }
}
