/*
 * Stateless helpers grouped by concern: UTC date strings, package and build details, api-key
 * regions and url joining, the api routing check, config parsing into cache snapshots, and the
 * screen, view and window-inset geometry of an activity. Every method is static; the class keeps
 * no fields and reads only its inputs and platform or cache state.
 */
package is.leap.android.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.ApiRouter;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    public static String bytesToString(byte[] bytes) {
        // Decodes as UTF-8 whatever the device's default charset is; null input gives null.
        return bytes == null ? null : new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * UTC, to the second. Null is now.
     */
    public static String formatDate(Date date) {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", date == null ? new Date() : date);
    }

    /**
     * UTC, to the millisecond. Null is now.
     */
    public static String formatTimestamp(Date date) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", date == null ? new Date() : date);
    }

    /**
     * time is milliseconds since the epoch, as Date takes it.
     */
    public static String formatTimestamp(long time) {
        return formatTimestamp(new Date(time));
    }

    private static String format(String pattern, Date date) {
        // A new formatter is made on each call, since SimpleDateFormat isn't thread-safe;
        // Locale.US keeps ASCII digits whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    public static String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static PackageInfo getPackageInfo(Context context) {
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is reported as null instead of being thrown.
            return null;
        }
    }

    public static long getVersionCode(PackageInfo info) {
        if (info == null) return -1;
        // From Android P on, the long code is used, which carries the major version in its upper
        // 32 bits; earlier versions give the int code. Null info gives -1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getVersionName(Application app) {
        PackageInfo info = getPackageInfo(app);
        return info == null ? null : info.versionName;
    }

    public static boolean isDebuggable(Application app) {
        // True when the debuggable flag is set in the app's ApplicationInfo flags.
        return (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A key "eu:abc" is of region "eu".
     */
    public static boolean hasRegion(String apiKey) {
        // An index above 0 means a colon after at least one character, so ":abc" and "abc" both
        // have no region.
        return apiKey != null && apiKey.indexOf(':') > 0;
    }

    public static String getRegion(String apiKey) {
        // Precondition: hasRegion is true; with no colon, indexOf gives -1 and substring throws.
        return apiKey.substring(0, apiKey.indexOf(':'));
    }

    /**
     * An absolute url is kept; a relative one goes under base.
     */
    public static String joinUrl(String base, String path) {
        if (path == null) return null;
        if (base == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        // Exactly one slash joins the parts: base "cdn/root" with "/img/a.png" or "img/a.png"
        // gives "cdn/root/img/a.png". A null base returns path unchanged.
        return (base.endsWith("/") ? base : base + "/") + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getHtmlUrl(String baseUrl, String htmlUrl) {
        return joinUrl(baseUrl, htmlUrl);
    }

    /**
     * Calls go through ApiRouter until it has routed once, when the app has a self-hosted base
     * url.
     */
    public static boolean shouldRouteApiCall(Application app) {
        if (ApiRouter.routerReady) return false;
        String baseUrl = LeapCoreCache.selfHostedBaseUrl;
        LeapSharedPref pref = LeapSharedPref.getInstance();
        // The in-memory self-hosted url wins; the one stored in shared preferences is read only
        // when it is null or empty and preferences exist.
        if (StringUtils.isNullOrEmpty(baseUrl) && pref != null) baseUrl = pref.getSelfHostedBaseUrl();
        return StringUtils.isNotNullAndNotEmpty(baseUrl);
    }

    /**
     * One snapshot per valid project config; invalid ones are logged and skipped.
     */
    public static List<CacheSnapshot> parseConfigs(JSONArray configs, String resourceFolder) {
        List<CacheSnapshot> snapshots = new ArrayList<>();
        for (int i = 0; configs != null && i < configs.length(); i++) {
            try {
                // Each config is parsed in its own try, so one bad entry is skipped without losing
                // the rest; null configs give an empty list.
                snapshots.add(CacheSnapshot.fromJson(configs.getJSONObject(i), resourceFolder));
            } catch (JSONException e) {
                LeapLogger.logConfig("Invalid project config: " + e.getMessage());
            }
        }
        return snapshots;
    }

    public static Point getScreenInfo(Activity activity) {
        Point size = new Point();
        // Fills the display size in pixels for the current rotation.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The view's rectangle on screen.
     */
    public static Rect getViewBounds(View view, Activity activity) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getLocationOnScreen gives the top-left corner and width and height extend it, so a
        // 100x40 view at (20, 300) gives Rect(20, 300, 120, 340).
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static WindowInsets getRootWindowInsets(Activity activity) {
        return activity.getWindow().getDecorView().getRootWindowInsets();
    }

    public static boolean isScreenRotationOnRight(Activity activity) {
        // Only ROTATION_90 counts; ROTATION_270, the other landscape rotation, gives false.
        return activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90;
    }

    public static int getInsetBottom(Activity activity) {
        WindowInsets insets = getRootWindowInsets(activity);
        // Insets are null until the decor view is attached, which reads as 0 here and in the left
        // and right variants.
        return insets == null ? 0 : insets.getSystemWindowInsetBottom();
    }

    public static int getInsetLeft(Activity activity) {
        WindowInsets insets = getRootWindowInsets(activity);
        return insets == null ? 0 : insets.getSystemWindowInsetLeft();
    }

    public static int getInsetRight(Activity activity) {
        WindowInsets insets = getRootWindowInsets(activity);
        return insets == null ? 0 : insets.getSystemWindowInsetRight();
    }
}
