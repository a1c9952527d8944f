package is.leap.android.aui.ui.assist.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * The card of a card assist: a filled background whose corners are rounded by one radius, each
 * bottom corner only while enabled.
 */
public class RoundedCardView extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();
    private float cornerRadius;
    private boolean bottomLeftCorner = true;
    private boolean bottomRightCorner = true;

    public RoundedCardView(Context context) {
        super(context);
        background.setColor(Color.WHITE);
        setBackground(background);
        setClipToOutline(true);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        applyCorners();
    }

    public void setEnableBottomLeftCorner(boolean enable) {
        bottomLeftCorner = enable;
        applyCorners();
    }

    public void setEnableBottomRightCorner(boolean enable) {
        bottomRightCorner = enable;
        applyCorners();
    }

    public void setCardColor(int color) {
        background.setColor(color);
    }

    private void applyCorners() {
        float bl = bottomLeftCorner ? cornerRadius : 0;
        float br = bottomRightCorner ? cornerRadius : 0;
        // top-left, top-right, bottom-right, bottom-left; x and y for each
        background.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                br, br, bl, bl});
        invalidate();
    }
}
