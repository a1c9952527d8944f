package is.leap.android.aui.views.layout;

import android.graphics.Rect;

/**
 * Tells whether a rect lies inside the visible frame, whose bottom may reach into the space of a
 * hidden navigation bar.
 */
public class RectFitChecker {

    public static boolean fits(Rect display, Rect visibleFrame, int navBarHeight) {
        if (display == null || visibleFrame == null) return false;
        return display.top >= visibleFrame.top
                && display.left >= visibleFrame.left
                && display.right <= visibleFrame.right
                && display.bottom <= visibleFrame.bottom + navBarHeight;
    }
}
