/*
 * Builds a header strip whose constructor adds two children: a small light-grey bar centred in the
 * frame, and a square text close button pinned to the end edge and centred vertically. Each setter
 * toggles one child between VISIBLE and GONE, so a hidden child takes no space. The click listener
 * goes straight onto the close button, which getCloseButton also hands out for callers that need
 * the view itself.
 */
package is.leap.android.aui.ui.assist.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import is.leap.android.aui.util.ViewUtils;

/**
 * The top strip of a card: a centred peek handle and a close button at the end, each shown while
 * enabled.
 */
public class HeaderView extends FrameLayout {
    private final View peekHandle;
    private final TextView closeButton;

    public HeaderView(Context context) {
        super(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.LTGRAY);
        // A 2dp radius is half the 4dp bar height, so both ends of the bar come out fully round.
        handle.setCornerRadius(ViewUtils.dpToPixels(context, 2));
        peekHandle = new View(context);
        peekHandle.setBackground(handle);
        LayoutParams handleParams = new LayoutParams(ViewUtils.dpToPixelsInt(context, 36),
                ViewUtils.dpToPixelsInt(context, 4), Gravity.CENTER);
        addView(peekHandle, handleParams);

        closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setGravity(Gravity.CENTER);
        // One value serves as both width and height, which gives a 36dp square touch area.
        int closeSize = ViewUtils.dpToPixelsInt(context, 36);
        addView(closeButton, new LayoutParams(closeSize, closeSize, Gravity.END | Gravity.CENTER_VERTICAL));
        // The button's text is only a glyph, so this label gives screen readers a word to speak.
        ViewUtils.setAccessibilityLabel(closeButton, "close");
    }

    public void setPeekEnabled(boolean enabled) {
        peekHandle.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setCloseEnabled(boolean enabled) {
        closeButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public View getCloseButton() {
        return closeButton;
    }
}
