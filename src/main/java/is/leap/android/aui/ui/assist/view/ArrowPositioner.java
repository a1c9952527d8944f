/*
 * Places a content box of a given size above or below an anchor inside a container. The
 * constructor fixes the placement once, above (3) or below (4), by comparing the room above the
 * anchor with the content's needs. computeBounds builds a fresh result rect one spacing plus
 * offset away from the anchor's top or bottom. It then places the rect horizontally: centred on
 * the anchor or pinned to a container side, then clamped. The rects passed in are stored by
 * reference, and resultRect is shared between computeBounds and adjustHorizontally, so
 * adjustHorizontally runs only after computeBounds has created it.
 */
package is.leap.android.aui.ui.assist.view;

import android.graphics.Rect;

public class ArrowPositioner {

    private final Rect containerRect;
    private final Rect contentRect;
    private final Rect anchorRect;
    /**
     * Gap between anchor and content; truncated to int when added in computeBounds.
     */
    private final float spacing;
    private final int margin;
    // 3: above the anchor, 4: below the anchor
    private int placement = 4;
    /**
     * computePlacement only applies a positive offset, but computeBounds and getAnchorEdge apply
     * it whatever its sign.
     */
    private final int offset;
    private Rect resultRect;


    public ArrowPositioner(Rect contentRect, Rect containerRect, Rect anchorRect, float spacing, int margin, int offset, int drawerHandleHeight, int drawerHandleWidth, boolean isKeyboardAvailable) {
        this.contentRect = contentRect;
        this.containerRect = containerRect;
        this.anchorRect = anchorRect;
        this.spacing = spacing;
        this.margin = margin;
        this.offset = offset;
        computePlacement(drawerHandleHeight, drawerHandleWidth, isKeyboardAvailable);
    }

    /**
     * Example with container 0..1080, margin 20 and content width 400: anchor centre 1000 has only
     * 80 to its right, so side 2 gives left 660 and right 1060; anchor centre 540 gives side 5,
     * left 340 and right 740. An odd width loses a pixel to the halving (401 gives 400).
     */
    private void adjustHorizontally() {
        int contentWidth = contentRect.width();
        int side = computeHorizontalSide();
        switch (side) {
        case 5:
            resultRect.left = anchorRect.centerX() - contentWidth / 2;
            resultRect.right = anchorRect.centerX() + contentWidth / 2;
            break;
        case 1:
            resultRect.left = containerRect.left + margin;
            resultRect.right = containerRect.left + contentWidth + margin;
            break;
        case 2:
            resultRect.right = containerRect.right - margin;
            resultRect.left = containerRect.right - contentWidth - margin;
            break;
        }
        // Only the overflowing edge moves, so a content box wider than the container ends up
        // narrower than the content.
        if (resultRect.right > containerRect.right) {
            resultRect.right = containerRect.right - margin;
        }
        if (resultRect.left < containerRect.left) {
            resultRect.left = containerRect.left + margin;
        }
    }

    private void computePlacement(int drawerHandleHeight, int drawerHandleWidth, boolean isKeyboardAvailable) {
        // Example: anchor top 800, offset 0, container top 0, handle height 50 and margin 20 give
        // topSpace 730. Spacing 16, content height 300 and handle width 100 need more than 416, so
        // the content goes above.
        int anchorTop = offset > 0 ? anchorRect.top - offset : anchorRect.top;
        int topSpace = anchorTop - containerRect.top - drawerHandleHeight - margin;
        if (topSpace > spacing + contentRect.height() + drawerHandleWidth) {
            placement = 3;
        } else {
            if (!isKeyboardAvailable) {
                placement = 4;
                return;
            }

            // With a keyboard, the side with more room wins: above the anchor, or from its bottom
            // to the container bottom.
            if (topSpace > (containerRect.bottom - anchorRect.bottom)) {
                placement = 3;
            } else {
                placement = 4;
            }
        }
    }

    // 1: align to the container's left, 2: align to its right, 5: center on the anchor
    private int computeHorizontalSide() {
        // Centres on the anchor unless the half of the container holding the anchor centre has
        // less than half the content width beyond it; an anchor exactly at the container's centre
        // always centres.
        int side;
        int contentWidth = contentRect.width();
        int anchorCenterX = anchorRect.centerX();
        int containerCenterX = containerRect.centerX();
        if (anchorCenterX > containerCenterX) {
            int rightSpace = containerRect.right - anchorCenterX;
            if (rightSpace < contentWidth / 2) {
                side = 2;
            } else {
                side = 5;
            }
        } else if (anchorCenterX < containerCenterX) {
            int leftSpace = anchorCenterX - containerRect.left;
            if (leftSpace < contentWidth / 2) {
                side = 1;
            } else {
                side = 5;
            }

        } else {
            side = 5;
        }
        return side;
    }

    /**
     * Placement 4 uses the anchor's bottom plus offset; any other value uses its top minus offset.
     */
    public int getAnchorEdge(int direction) {
        int edge;
        if (4 == direction) {
            edge = anchorRect.bottom + offset;
        } else {
            edge = anchorRect.top - offset;
        }
        return edge;
    }

    public int getPlacement() {
        return placement;
    }

    public int getAnchorCenterX() {
        // Left plus half the width, rounded down.
        return anchorRect.left + anchorRect.width() / 2;
    }

    public Rect computeBounds() {
        // A new rect on every call, so earlier results are not changed; placement is always 3 or 4
        // here because computePlacement sets one of them.
        resultRect = new Rect();
        int contentHeight = contentRect.height();
        switch (placement) {
        case 3:
            // The sum is truncated: top 800, spacing 16.5 and offset 10 give 773.5, so the bottom
            // is 773.
            resultRect.bottom = (int) (anchorRect.top - spacing - offset);
            resultRect.top = resultRect.bottom - contentHeight;
            adjustHorizontally();
            break;
        case 4:
            resultRect.top = (int) (anchorRect.bottom + spacing + offset);
            resultRect.bottom = resultRect.top + contentHeight;
            adjustHorizontally();
            break;
        }

        return resultRect;
    }

}
