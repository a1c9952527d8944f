/*
 * Sends SDK log messages to Android's log under a fixed tag prefix for each area, dropping every
 * message while the core cache reports that logging is off.
 */
package is.leap.android.aui;

import android.util.Log;

import is.leap.android.core.data.LeapCoreCache;

public class AUILog {

    public static void logDownload(String logMsg) {
        logDebug("LEAP:AUI:DOWNLOAD:", logMsg);
    }

    public static void logError(String logMsg, Exception e) {
        logErrorWithTrace("LEAP:AUI:", logMsg, e);
    }

    /**
     * Written at error level, with no stack trace.
     */
    public static void logGeneral(String logMsg) {
        logErrorWithTrace("LEAP:AUI:", logMsg, null);
    }

    public static void logInit(String logMsg) {
        logDebug("LEAP:AUI:INIT:", logMsg);
    }

    public static void logSound(String logMsg) {
        logDebug("LEAP:AUI:SOUND:", logMsg);
    }

    public static void logSoundError(String logMsg) {
        logErrorWithTrace("LEAP:AUI:SOUND:", logMsg, null);
    }

    public static void logUi(String logMsg) {
        logDebug("LEAP:AUI:UI:", logMsg);
    }

    private static void logDebug(String tag, String logMsg){
        // Checked on every call, so switching logging off takes effect at once.
        if (LeapCoreCache.shouldNotLog())
            return;
        Log.d(tag, logMsg);
    }

    private static void logErrorWithTrace(String tag, String logMsg, Exception e){
        if (LeapCoreCache.shouldNotLog())
            return;
        // The trace goes to standard error, before the tagged log line.
        if (e != null)
            e.printStackTrace();
        Log.e(tag, logMsg);
    }
}
