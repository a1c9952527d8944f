package is.leap.android.aui.f.m;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import is.leap.android.aui.ui.web.AnchorClickListener;

/**
 * Holds an assist view over its anchor. A touch-down inside the anchor bounds, given in screen
 * coordinates, is reported; the touch is not consumed, so it still reaches the app.
 */
public class AnchorContainer extends FrameLayout {
    private Rect anchorBounds;
    private AnchorClickListener clickListener;

    public AnchorContainer(Context context) {
        super(context);
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setAnchorBounds(Rect anchorBounds) {
        this.anchorBounds = anchorBounds;
    }

    public void setOnAnchorClickListener(AnchorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && clickListener != null
                && anchorBounds != null
                && anchorBounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            clickListener.onAnchorClick();
        }
        return false;
    }
}
