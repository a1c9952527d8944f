/*
 * Creates threads that set their own Android thread priority to a fixed value before running the
 * task.
 */
package is.leap.android.core.networking;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private final int threadPriority;

    public PriorityThreadFactory(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        // The priority is set from inside the thread, since setThreadPriority applies to the
        // caller; failures are ignored.
        Runnable wrapperRunnable = () -> {
            try {
                android.os.Process.setThreadPriority(threadPriority);
            } catch (Throwable ignored) {
            }
            runnable.run();
        };
        return new Thread(wrapperRunnable);
    }
}
