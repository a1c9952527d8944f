package is.leap.android.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: one executor for disk work, a handler on the main thread for UI work, and a
 * handler on one background thread for analytics.
 */
public class AppExecutors {

    private final Executor diskIO;
    private final ThreadHandler mainThread;
    private final ThreadHandler bgThread;

    public AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor();
        mainThread = new ThreadHandler(new Handler(Looper.getMainLooper()));
        HandlerThread thread = new HandlerThread("leap-bg");
        thread.start();
        bgThread = new ThreadHandler(new Handler(thread.getLooper()));
    }

    public Executor diskIO() {
        return diskIO;
    }

    public ThreadHandler mainThread() {
        return mainThread;
    }

    public ThreadHandler bgThread() {
        return bgThread;
    }

    public void stopMainRunnable(Runnable runnable) {
        mainThread.removeCallbacks(runnable);
    }

    /**
     * Runs work on the thread of its handler.
     */
    public static class ThreadHandler {
        private final Handler handler;

        ThreadHandler(Handler handler) {
            this.handler = handler;
        }

        public void post(Runnable runnable) {
            handler.post(runnable);
        }

        public void postDelayed(Runnable runnable, long delayMillis) {
            handler.postDelayed(runnable, delayMillis);
        }

        public void removeCallbacks(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    }
}
