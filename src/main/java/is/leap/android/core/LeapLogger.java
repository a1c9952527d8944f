/*
 * Static logging helpers that tag each message with a Leap area prefix, such as Config, Http or
 * Init, and write it to the Android log. Info-style methods go through print at debug level. Error
 * methods go through printError at error level, optionally dumping an exception's stack trace
 * first. Both paths return without output when LeapCoreCache.shouldNotLog() is true.
 */
package is.leap.android.core;

import android.util.Log;

import is.leap.android.core.data.LeapCoreCache;

public class LeapLogger {

    public static void logAnalytics(final String message) {
        print("Leap:Core:Analytics:", message);
    }

    public static void logConfigError(final String s, final Exception exception) {
        printError("Leap:Core:Config:", s, exception);
    }

    /***
     * General printer logger
     *
     * @param tag message prefix
     * @param log message to be printed
     */
    private static void print(final String tag, final String log) {
        // The check comes first, so nothing reaches Log when logging is turned off.
        if(LeapCoreCache.shouldNotLog()) return;
        Log.d(tag, log);
    }

    private static void printError(final String tag, final String log, final Exception exception) {
        if(LeapCoreCache.shouldNotLog()) return;
        // The stack trace goes to standard error before the tagged line, and only when an
        // exception is given.
        if (exception != null) {
            exception.printStackTrace();
        }
        Log.e(tag, log);
    }

    public static void logConfig(String s) {
        print("Leap:Core:Config:", s);
    }

    public static void logError(final String log, final Exception exception) {
        printError("Leap:Core:", log, exception);
    }

    public static void log(final String log) {
        print("Leap:Core:", log);
    }

    public static void logHttpError(final String s, final Exception exception) {
        printError("Leap:Core:Http:", s, exception);
    }

    public static void logHttp(final String s) {
        print("Leap:Core:Http:", s);
    }

    public static void logInit(String s) {
        print("Leap:Core:Init:", s);
    }

    public static void logLeapContext(String s) {
        print("Leap:Core:LeapContext:", s);
    }

    public static void logContextManager(String s) {
        print("Leap:Core:ContextManager:", s);
    }

    public static void logViewFinder(final String msg) {
        print("Leap:Core:ViewFinder:", msg);
    }

    /**
     * The NoTrace variants log at error level but pass no exception, so no stack trace is printed.
     */
    public static void logConfigNoTrace(final String msg) {
        printError("Leap:Core:Config:", msg, null);
    }

    public static void logNoTrace(final String msg) {
        printError("Leap:Core:", msg, null);
    }
}
