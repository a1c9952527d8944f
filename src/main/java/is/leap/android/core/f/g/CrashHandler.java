/*
 * Installs a process-wide uncaught-exception handler from its constructor and chains to whatever
 * handler was installed before. A crash is reported to the listener as a text report only if its
 * stack frames or its direct cause's frames belong to the SDK's own package. Either way the crash
 * is then passed on to the previous handler. Crashes on background threads are handled by posting
 * to the main looper.
 */
package is.leap.android.core.f.g;

import android.os.Handler;
import android.os.Looper;

public class CrashHandler {
    public interface CrashListener {
        void report(String crashData);
    }

    private final CrashListener reporter;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(CrashListener reporter) {
        this.reporter = reporter;
        // This must be captured before installHandler replaces the default; read afterwards, it
        // would point back to this handler and chaining would recurse.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        installHandler();
    }

    private void installHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // If the exception happened on the main thread: handle synchronously
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                handleUncaught(thread, throwable);
            } else {
                // Post a runnable to the main thread to handle on main loop
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // For a background thread, reporting and chaining are queued on the main looper
                // and run later on the main thread, not on the crashing thread.
                mainHandler.post(() -> handleUncaught(thread, throwable));
            }
        });
    }

    private void handleUncaught(Thread thread, Throwable throwable) {
        // Crashes not attributed to the SDK skip the report and go straight to the previous
        // handler.
        if (!isFromSdk(throwable)) {
            // If not from Leap SDK, forward to default handler to preserve normal behavior
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
            return;
        }

        // Report the crash to the listener
        if (reporter != null) {
            String report = buildReport(throwable);
            reporter.report(report);
        }

        // Always forward to the default handler afterwards
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Builds an "Exception:" line, the throwable's toString, "StackTrace:" and one "at ..." line
     * per frame. If there is a cause, it adds "Cause:" and only the cause's frames, not its
     * message. Only one level of cause is included.
     */
    private static String buildReport(Throwable throwable) {
        StringBuilder sb = new StringBuilder();

        sb.append("Exception: ").append("\n").append(throwable.toString()).append("\n");
        sb.append("StackTrace: ").append("\n");
        appendStackTrace(throwable, sb);

        Throwable cause = throwable.getCause();

        if (cause == null) return sb.toString();

        sb.append("Cause: ").append("\n");

        appendStackTrace(cause, sb);

        return sb.toString();
    }

    private static void appendStackTrace(Throwable throwable, StringBuilder sb) {

        StackTraceElement[] stackTrace = throwable.getStackTrace();

        if (stackTrace.length == 0) return;

        for (StackTraceElement element : stackTrace) {
            sb.append("at ").append(element.toString()).append("\n");
        }
    }

    /**
     * Returns false at once when the throwable itself has no frames, even if its cause would
     * match. Otherwise it scans the direct cause's frames, then its own, for a class name starting
     * with the SDK package prefix.
     */
    private static boolean isFromSdk(Throwable throwable) {
        if (throwable == null || throwable.getStackTrace().length == 0) return false;

        if (throwable.getCause() != null) {
            for (StackTraceElement stackTraceElement : throwable.getCause().getStackTrace()) {
                if (stackTraceElement.getClassName().startsWith("is.leap.android"))
                    return true;
            }
        }

        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
            if (stackTraceElement.getClassName().startsWith("is.leap.android"))
                return true;
        }

        return false;
    }
}
