package is.leap.android.aui.views.layout;

import android.graphics.Rect;
import android.view.View;

import is.leap.android.aui.util.ViewUtils;

/**
 * Rects of a dialog view shown over an overlay view. getOffsetRect is the dialog on screen;
 * getPanOffsetRect takes off the overlay's own screen offset, which an adjust-pan window shifts.
 */
public class ViewOffsetCalculator {

    public static Rect getOffsetRect(View overlay, View dialog) {
        int[] location = new int[2];
        ViewUtils.getLocationOnScreenSafe(dialog, location);
        return new Rect(location[0], location[1],
                location[0] + dialog.getWidth(), location[1] + dialog.getHeight());
    }

    public static Rect getPanOffsetRect(View overlay, View dialog) {
        int[] overlayLocation = new int[2];
        ViewUtils.getLocationOnScreenSafe(overlay, overlayLocation);
        Rect rect = getOffsetRect(overlay, dialog);
        rect.offset(-overlayLocation[0], -overlayLocation[1]);
        return rect;
    }
}
