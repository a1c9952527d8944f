/*
 * Lazily created process-wide holder of two pools: execute sends tasks to a cached pool with
 * Worker-named threads, and executeOnPool sends them to the priority-ordered pool running at
 * foreground priority.
 */
package is.leap.android.core.networking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadExecutor {
    public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    public static final long KEEP_ALIVE_TIME = 60L;
    /**
     * With 4 cores, the pool gets 8 core threads and a 12-thread maximum.
     */
    public static final int MAXIMUM_POOL_SIZE = NUMBER_OF_CORES * 3;
    public static final int CORE_POOL_SIZE = NUMBER_OF_CORES * 2;

    private final ExecutorService priorityPool;
    private final ExecutorService cachedPool;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ThreadExecutor instance;

    public static ThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (ThreadExecutor.class) {
                if (instance == null) {
                    instance = new ThreadExecutor();
                }
            }
        }

        return instance;
    }

    private ThreadExecutor() {
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        priorityPool = new PriorityThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, threadFactory);
        cachedPool = Executors.newCachedThreadPool(new NamedThreadFactory());
    }

    public void execute(Runnable runnable) {
        // The Future is dropped, so any exception the task throws stays in it unreported.
        cachedPool.submit(runnable);
    }

    public void executeOnPool(Runnable runnable) {
        priorityPool.submit(runnable);
    }
}
