package is.leap.android.core.data.repository;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.ThreadExecutor;
import is.leap.android.core.networking.http.Http;
import is.leap.android.core.networking.http.HttpRequestTask;
import is.leap.android.core.networking.http.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one task per URI. A repeat request for a URI still pending reuses that task instead of
 * sending again.
 */
public class PriorityFileDownloadManager {

    private final ThreadExecutor executor;
    private final Map<String, HttpRequestTask> pendingRequests = new HashMap<>();

    public PriorityFileDownloadManager(ThreadExecutor executor) {
        this.executor = executor;
    }

    public void download(Http.Request request, Priority priority) {
        final Http.HttpCb callback = request.httpCb;
        // Wrap the caller's callback so the request leaves the queue once it finishes
        request.setHttpCb(new Http.HttpCb() {
            @Override
            public void onFailure(Http.Request request, Http.Response response, Exception e) {
                pendingRequests.remove(request.uri);
                callback.onFailure(request, response, e);
            }

            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                pendingRequests.remove(request.uri);
                callback.onResponse(request, response);
            }
        });

        // The entry is removed before the caller's callback runs, so a retry from that callback
        // sends again. Until then, a request for the same URI lands here instead of starting a new
        // task.
        if (pendingRequests.containsKey(request.uri)) {
            HttpRequestTask queuedTask = pendingRequests.get(request.uri);
            // A key mapped to null falls through, and a fresh task replaces it.
            if (queuedTask != null) {
                LeapLogger.logHttp("Already in queue: " + request.uri);
                // Priority can only be raised. A lower or equal ordinal leaves the queued priority
                // unchanged.
                if (priority.ordinal() > queuedTask.getPriority().ordinal()) {
                    LeapLogger.logHttp("Changing priority from " + queuedTask.getPriority() + " to " + priority);
                    queuedTask.setPriority(priority);
                }
                // The queued task takes the newest request, whose wrapped callback also clears
                // this URI's entry; it answers the queued request's caller first.
                final Http.HttpCb queued = queuedTask.getRequest().httpCb;
                request.setHttpCb(new Http.HttpCb() {
                    @Override
                    public void onFailure(Http.Request request, Http.Response response, Exception e) {
                        queued.onFailure(request, response, e);
                        callback.onFailure(request, response, e);
                    }

                    @Override
                    public void onResponse(Http.Request request, Http.Response response) {
                        queued.onResponse(request, response);
                        callback.onResponse(request, response);
                    }
                });
                queuedTask.setRequest(request);
                return;
            }
        }

        RequestDispatcher requestDispatcher = new RequestDispatcher();
        HttpRequestTask task = new HttpRequestTask(request, priority);
        // Registered before sending, so a repeat call for this URI finds the task while the
        // request is in flight.
        pendingRequests.put(request.uri, task);
        LeapLogger.logHttp("Adding to queue with priority " + priority + " : " + request.uri);
        requestDispatcher.setRequest(request).sendOn(executor, task);
    }
}
