/*
 * A pool whose queue hands out waiting tasks by priority, with submit wrapping each
 * PriorityRunnable in a comparable future task.
 */
package is.leap.android.core.networking;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
    public PriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory threadFactory) {
        // The 100 is an initial capacity, not a bound; the queue never refuses a task, so the pool
        // does not grow past the core size.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue<>(100), threadFactory);
    }

    @Override
    public Future<?> submit(Runnable task) {
        // Any task passed to submit must be a PriorityRunnable, or the cast throws
        // ClassCastException.
        PriorityFutureTask futureTask = new PriorityFutureTask((PriorityRunnable) task);
        execute(futureTask);
        return futureTask;
    }

    private static final class PriorityFutureTask extends FutureTask<PriorityRunnable> implements Comparable<PriorityFutureTask> {
        private final PriorityRunnable task;

        public PriorityFutureTask(PriorityRunnable task) {
            super(task, null);
            this.task = task;
        }

        @Override
        public int compareTo(PriorityFutureTask another) {
            Priority priority = task.getPriority();
            Priority anotherPriority = another.task.getPriority();
            // The reversed difference puts higher ordinals first: ordinal 2 against 0 gives -2, so
            // that task leaves the queue first.
            return anotherPriority.ordinal() - priority.ordinal();
        }
    }
}
