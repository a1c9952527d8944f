/*
 * Screen and window geometry helpers for an overlay UI: dp conversion, system bar sizes, display
 * and visible-frame rects, view locations and soft input mode checks. getVisibleRect chooses
 * between the content rect and the visible frame plus navigation bar, depending on immersive mode.
 * adjustPaddingForKeyboard builds on that choice with ViewOffsetCalculator and RectFitChecker to
 * resize a content container and set its bottom padding. The only shared state is
 * keyboardThresholdPx, which is computed lazily for isKeyboardVisible. Many helpers return an
 * empty rect, 0, false or -1 for a null activity rather than failing.
 */
package is.leap.android.aui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import is.leap.android.aui.R;
import is.leap.android.aui.state.AuiState;
import is.leap.android.aui.views.layout.RectFitChecker;
import is.leap.android.aui.views.layout.ViewOffsetCalculator;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.lang.ref.WeakReference;

public class ViewUtils {

    /**
     * -1 means not yet computed. The first isKeyboardVisible call fills it from that activity's
     * density, and every later call reuses it.
     */
    private static int keyboardThresholdPx = -1;

    public static float dpToPixels(Context context, float dp) {
        // Density is the dp-to-pixel scale, so 16dp at density 2.75 gives 44.0 pixels.
        return (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes the navigation bar height as real display height minus usable height; for example,
     * 2400 minus 2274 gives 126. Without a window manager both heights stay at the fresh metrics'
     * 0, and the result is 0.
     */
    public static int getNavigationBarHeight(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        int usableHeight = metrics.heightPixels;
        if (windowManager != null) {
            // The same metrics object is refilled here, so usableHeight must be read before this
            // call.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        }

        int realHeight = metrics.heightPixels;

        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * Gets the Rect inset taking into account the rotation of the device.
     *
     * @param activity the {@link Activity} reference
     * @param originalRect newly calculated {@link Rect} for processing
     * @param visibleAllUninsettedRectRequested flag to state we want the Rect returned for
     *                                          visibleAll, which is the entire screen not insetted
     *
     * @return calculated {@link Rect}
     */
    public static Rect getInsetRect(
            final Activity activity,
            final Rect originalRect,
            boolean visibleAllUninsettedRectRequested) {

        if (originalRect == null) return null;
        // Portrait, or a null activity, returns the caller's own rect instance unchanged.
        if (activity == null
                || !ViewUtils.isLandscape(activity)) {
            return originalRect;
        }

        // Works on a copy so the caller's rect is not mutated.
        Rect insettedRect = new Rect(originalRect);

        WindowInsets windowInsets = AppUtils.getRootWindowInsets(activity);
        if (windowInsets == null) {
            return originalRect;
        }

        int stableInsetLeft = windowInsets.getStableInsetLeft();
        int stableInsetTop = windowInsets.getStableInsetTop();
        int stableInsetRight = windowInsets.getStableInsetRight();
        int stableInsetBottom = windowInsets.getStableInsetBottom();

        // For the full-screen rect only a right-side rotation is adjusted, and only horizontally;
        // for example, [0,0,2400,1080] with left inset 0 and right inset 126 becomes
        // [0,0,2274,1080]. The other rotation returns an unchanged copy.
        if (visibleAllUninsettedRectRequested) {
            if (AppUtils.isScreenRotationOnRight(activity)) {
                insettedRect.left = insettedRect.left + stableInsetLeft;
                insettedRect.right = (insettedRect.right + stableInsetLeft) - stableInsetRight;
            }
        } else {
            // Every edge moves in by its stable inset; for example, [0,0,2400,1080] with left 126
            // and top 63 becomes [126,63,2400,1080].
            insettedRect.left = insettedRect.left + stableInsetLeft;
            insettedRect.right = insettedRect.right - stableInsetRight;
            insettedRect.top = insettedRect.top + stableInsetTop;
            insettedRect.bottom = insettedRect.bottom - stableInsetBottom;
        }

        return insettedRect;
    }

    /**
     * Returns a rect anchored at 0,0 whose size comes from the target view or the decor view. With
     * no activity or window the rect is empty.
     */
    public static Rect getContentRect(Activity activity, View targetView) {
        Rect rectContent = new Rect();
        if (activity == null || activity.getWindow() == null) return rectContent;

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        int contentHeight;
        int contentWidth;

        // use the target view's size when it covers the whole decor view
        if (targetView != null && targetView != decorView
                && targetView.getWidth() >= decorView.getWidth()
                && targetView.getHeight() >= decorView.getHeight()) {

            // The target is at least decor-sized in both dimensions, for example 1080x2400 against
            // a 1080x2340 decor, so its full size is used and no padding is removed.
            contentHeight = targetView.getHeight();
            contentWidth = targetView.getWidth();
        } else {
            // Width stays whole and only vertical padding is removed; a 2400 height with padding
            // 63 on top and 126 at the bottom gives 2211.
            contentHeight = decorView.getHeight() - decorView.getPaddingTop() - decorView.getPaddingBottom();
            contentWidth = decorView.getWidth();
        }

        rectContent.set(0, 0, contentWidth, contentHeight);
        return rectContent;
    }

    public static Rect getVisibleRect(Activity activity, boolean isImmersiveMode, View targetView) {
        Rect visibleRect;
        if (!isImmersiveMode) {
            visibleRect = getContentRect(activity, targetView);
        } else {
            Rect visibleFrame = ViewUtils.getVisibleFrame(activity);
            int navigationBarHeight = AuiState.getNavigationBarHeight(activity);
            // The navigation bar is added back to the visible frame height, so 2274 plus 126 gives
            // 2400. The rect always starts at 0,0.
            int totalHeight = visibleFrame.height() + navigationBarHeight;
            visibleRect = new Rect(0, 0, visibleFrame.width(), totalHeight);
        }
        return visibleRect;
    }

    /**
     * Landscape uses window coordinates and portrait uses screen coordinates. v must be non-null,
     * and if the location lookup fails the rect starts at 0,0.
     */
    public static Rect getLocationRect(View v, Activity activity) {
        final int[] location = new int[2];
        if (ViewUtils.isLandscape(activity)) {
            ViewUtils.getLocationInWindowSafe(v, location);
        } else {
            ViewUtils.getLocationOnScreenSafe(v, location);
        }

        return new Rect(location[0], location[1],
                location[0] + v.getWidth(), location[1] + v.getHeight());
    }

    public static View getViewFromRef(WeakReference<View> viewWeakReference) {
        if (viewWeakReference == null) return null;
        return viewWeakReference.get();
    }

    public static ImageView createImageView(Context context, int drawableResId){
        ImageView view = new ImageView(context);
        view.setImageDrawable(context.getResources().getDrawable(drawableResId));
        return view;
    }

    public static void hideKeyboard(Activity activityContext) {
        if (activityContext == null) return;

        InputMethodManager inputManager
                = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activityContext.getCurrentFocus();

        if (view == null) {
            // With nothing focused, a new unattached view stands in, so getWindowToken is never
            // called on null.
            view = new View(activityContext);
        }
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sizes contentContainer to the overlay's visible rect and pads its bottom by the bottom
     * inset. In immersive mode the resize happens only when the dialog's offset rect does not fit.
     * contentContainer must be non-null whenever activity and overlayContainer are.
     */
    public static void adjustPaddingForKeyboard(
            Activity activity,
            boolean isImmersiveMode,
            View overlayContainer,
            View contentContainer,
            View dialogContainer) {

        if (activity == null || overlayContainer == null) return;

        int height, width;
        int bottomPadding;

        Rect visibleRect = getVisibleRect(activity, isImmersiveMode, overlayContainer);
        width = visibleRect.width();
        height = visibleRect.height();

        bottomPadding = AppUtils.getInsetBottom(activity);

        if (isImmersiveMode) {
            Rect visibleFrame = ViewUtils.getVisibleFrame(activity);
            int navigationBarHeight = AuiState.getNavigationBarHeight(activity);

            Rect displayRect;

            // With no window attributes the mode is -1, and masking -1 leaves the whole adjust
            // mask, which is not adjust-pan, so the non-pan offset is used.
            int softInputMode = getSoftInputMode(activity);
            if (ViewUtils.isAdjustPan(softInputMode)) {
                displayRect = ViewOffsetCalculator.getPanOffsetRect(overlayContainer, dialogContainer);
            } else {
                displayRect = ViewOffsetCalculator.getOffsetRect(overlayContainer, dialogContainer);
            }

            // When the dialog fits the visible frame, with navigation bar height taken into
            // account, the container keeps its current size and only gets the inset padding.
            boolean fitResult = RectFitChecker.fits(displayRect, visibleFrame, navigationBarHeight);
            if (!fitResult) {
                setLayoutSize(contentContainer, width, height);
                bottomPadding = 0;
            }
        } else {
            // Outside immersive mode the container is always resized.
            setLayoutSize(contentContainer, width, height);
        }

        // bottom padding is the bottom inset, or zero when the content was resized to fit
        contentContainer.setPadding(0, 0, 0, bottomPadding);
    }

    private static void setLayoutSize(View view, int width, int height) {
        // The params are cast to FrameLayout.LayoutParams, so the view is expected to sit in a
        // FrameLayout. setLayoutParams runs in both branches so a new layout pass is requested.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setAccessibilityLabel(final View view, final String accessibilityLabel) {

        if (view == null) return;

        // A null or empty label leaves the view's accessibility settings untouched.
        if (StringUtils.isNullOrEmpty(accessibilityLabel)) return;

        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        view.setContentDescription(accessibilityLabel);
    }

    public static void getLocationInWindowSafe(View view, int[] location) {
        try {
            view.getLocationInWindow(location);
        } catch (NullPointerException npe) {
            // location is left unchanged when the view cannot report it
        }
    }

    public static void getLocationOnScreenSafe(View view, int[] location) {
        try {
            view.getLocationOnScreen(location);
        } catch (NullPointerException npe) {
            // location is left unchanged when the view cannot report it
        }
    }

    /**
     * A hidden state is treated the same as an unspecified one.
     */
    public static boolean isUnspecifiedSoftInputState(int state) {
        return (WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED == state
                || WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN == state);
    }

    /**
     * For example, ADJUST_PAN combined with STATE_HIDDEN masks to ADJUST_PAN and gives true, while
     * ADJUST_RESIZE gives false.
     */
    public static boolean isAdjustPan(int softInputMode) {
        // adjust-pan alone or combined with a state flag
        return (softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public static boolean areRectsEqual(Rect r1, Rect r2) {
        // If either rect is null the result is false, even when both are null.
        return r1 != null && r2 != null
                && r1.left == r2.left && r1.top == r2.top
                && r1.right == r2.right && r1.bottom == r2.bottom;
    }

    public static boolean isDecorLeapDialogRoot(View v) {
        return (v != null && v.getId() == R.id.decor_leap_dialog_root);
    }

    /**
     * @return true if not null and the passed value equals hidden
     */
    public static boolean isStateHidden(Integer state) {
        // The Integer is unboxed only after the null check.
        return state != null && (state == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static int getSoftInputMode(Activity activity) {
        // Returns -1 when the activity, its window or the window attributes are missing.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getAttributes() == null) return -1;
        return activity.getWindow().getAttributes().softInputMode;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int dpToPixelsInt(Context context, float dp) {
        // Truncates toward zero: 50dp at density 2.625 is 131.25, which gives 131.
        return (int) dpToPixels(context, dp);
    }

    public static WebView getWebViewFromRef(WeakReference<WebView> webViewWeakReference) {
        if (webViewWeakReference == null) return null;
        return webViewWeakReference.get();
    }

    public static Rect getVisibleFrame(Activity activity) {
        Rect rect = new Rect();
        if (activity == null) return rect;
        // Fills rect with the window's visible display frame, which shrinks while the soft
        // keyboard covers part of the window.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * A square display counts as landscape, since the check is width >= height.
     */
    public static boolean isLandscape(Context context) {

        if (context == null) return false;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        if (display == null) return false;

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        return width >= height;
    }

    public static Rect getDisplaySize(Activity activity) {
        Rect rect = new Rect();
        if (activity != null) {
            // getRectSize fills a rect at 0,0 with the display size; with a null activity it stays
            // empty.
            activity.getWindowManager().getDefaultDisplay().getRectSize(rect);
        }
        return rect;
    }

    public static boolean isTablet(Context context) {
        // Reads a boolean resource, so the answer follows whichever resource configuration matches
        // the device.
        return context.getResources().getBoolean(R.bool.leapTabletCheck);
    }

    public static boolean isDecorView(Activity activity, View possibleDecorView) {
        // Identity comparison against this activity's own decor view.
        return activity != null && activity.getWindow() != null
                && possibleDecorView != null
                && activity.getWindow().getDecorView() == possibleDecorView;
    }

    public static int getDisplayHeight(Activity activity) {
        if (activity == null) return 0;

        return getDisplaySize(activity).height();
    }

    public static int getDisplayWidth(Activity activity) {
        if (activity == null) return 0;

        return getDisplaySize(activity).width();
    }

    public static boolean isImmersiveMode(Activity activity) {
        if (activity == null ||
                activity.getWindow() == null || activity.getWindow().getDecorView() == null) return false;

        WindowInsetsControllerCompat controller
                = ViewCompat.getWindowInsetsController(activity.getWindow().getDecorView());

        if (controller == null) return false;

        // The window counts as immersive when system bars appear only transiently on swipe, or
        // when the legacy fullscreen flag is set.
        return (controller.getSystemBarsBehavior() == WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
                || ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * Treats a large gap between display height and visible height as the keyboard. For example, a
     * 2400 display with a visible frame of 1400 plus a 126 navigation bar leaves 874, which is
     * above a 131 threshold, so the result is true. With no keyboard, 2274 plus 126 leaves 0, so
     * the result is false.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        boolean result = false;
        if (activity == null) return result;

        Rect visibleFrame = ViewUtils.getVisibleFrame(activity);
        int navigationBarHeight = AuiState.getNavigationBarHeight(activity);
        int totalHeight = visibleFrame.height() + navigationBarHeight;

        Rect displaySize = ViewUtils.getDisplaySize(activity);
        int diffHeight = displaySize.height() - totalHeight;

        if (keyboardThresholdPx == -1) {
            // The threshold is 50dp, converted once with this activity's density and cached for
            // all later calls.
            keyboardThresholdPx = dpToPixelsInt(activity, 50f);
        }

        if (diffHeight > keyboardThresholdPx) {
            result = true;
        }

        return result;
    }
}
