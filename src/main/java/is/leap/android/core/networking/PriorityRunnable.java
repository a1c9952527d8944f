/*
 * Runnable base carrying a changeable Priority, LOW unless given; its own run does nothing, and
 * the priority pool orders queued tasks by this value.
 */
package is.leap.android.core.networking;

public class PriorityRunnable implements Runnable {
    private Priority priority;

    public PriorityRunnable() {
        this.priority = Priority.LOW;
    }

    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    @Override
    public void run() { }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
