/*
 * Names each new thread Worker-N, with N counting up from zero per factory.
 */
package is.leap.android.core.networking;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private int threadCount = 0;

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(runnable, "Worker-" + threadCount++);
    }
}
