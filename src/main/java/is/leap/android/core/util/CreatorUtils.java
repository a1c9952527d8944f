package is.leap.android.core.util;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;

/**
 * Helpers for the preview sessions driven by the creator app.
 */
public class CreatorUtils {

    /**
     * The creator's key matches the SDK's: later checks in this process are skipped.
     */
    public static void onApiKeyVerified() {
        LeapLogger.logInit("Api Key verified for LeapCreator and Leap SDK");
        LeapCoreCache.skipApiKeyVerification = true;
    }
}
