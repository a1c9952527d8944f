/*
 * Holds one request and submits it for background execution. send wraps the request in an
 * HttpRequestTask with default priority on the shared ThreadExecutor. sendOn instead runs a
 * caller-built runnable on the given executor's pool. Both return without doing anything when no
 * request is set.
 */
package is.leap.android.core.networking.http;

import is.leap.android.core.networking.ThreadExecutor;
import is.leap.android.core.networking.PriorityRunnable;

public class RequestDispatcher {

    private final ThreadExecutor executor = ThreadExecutor.getInstance();
    private Http.Request request;

    public RequestDispatcher setRequest(Http.Request request) {
        this.request = request;
        return this;
    }

    public void send() {
        if (request == null) {
            return;
        }
        executor.execute(new HttpRequestTask(request));
    }

    public void sendOn(ThreadExecutor ex, PriorityRunnable runnable) {
        if (request == null) {
            return;
        }
        // The runnable is submitted as given, and the stored request is only checked for null, not
        // passed to it.
        ex.executeOnPool(runnable);
    }
}
