/*
 * Queues analytics events in memory and keeps a copy of each in an analytics SharedPreferences
 * file, keyed by the event's "id", then posts them over HTTP in batches. A 200 response deletes
 * the sent events from prefs. Any other outcome leaves them there, so sendStoredEvents can resend
 * them later. addEvent flushes a full queue before it persists and enqueues the new event. Crash
 * events are posted one at a time to a separate exception URL. sendStoredEvents reads every
 * persisted entry, sends crash events singly and sends the rest as one batch.
 */
package is.leap.android.core.analytics;

import android.content.SharedPreferences;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.networking.BaseRequest;
import is.leap.android.core.networking.http.Http;
import is.leap.android.core.networking.http.RequestDispatcher;
import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request sender, responsible for capturing and sending event requests.
 *
 * <p>
 * It also allows to persist events in SharedPreferences in case of failure.
 * </p>
 *
 */
public class AnalyticsSender extends BaseRequest {
    /**
     * Holds events not yet handed to sendEvents; drain both returns and empties it, which
     * flushQueue and clearQueue rely on.
     */
    private final EventQueue eventQueue;

    protected AnalyticsSender() {
        eventQueue = new EventQueue();
    }

    private void sendRequest(Http.Request request) {
        new RequestDispatcher().setRequest(request).send();
    }

    /**
     * The whole list goes out as the body of one POST. On a 200 response every event in the batch
     * is removed from prefs. On a non-200 status or a transport failure nothing is removed, so the
     * persisted copies remain the retry source.
     */
    private synchronized void sendEvents(final List<JSONObject> list, final String leapKey, final String userId) {
        String url = analyticsUrl(leapKey);
        Http.HttpCb httpCb = new Http.HttpCb() {
            @Override
            public void onFailure(Http.Request failedRequest, Http.Response response, Exception exception) {
                // No cleanup happens here; the events stay in prefs until a later successful send.
                LeapLogger.logAnalytics("Analytics event sending failed: " + exception.getMessage());
            }

            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                if (response.status == 200) {
                    LeapLogger.logAnalytics("Analytics event successfully sent");
                    removeSentEvents(list);
                } else {
                    LeapLogger.logAnalytics("Analytics event sending failed with code : " + response.status);
                    LeapLogger.logAnalytics("Analytics event sending failed, message : " + response.message);
                    LeapLogger.logAnalytics("Analytics event sending failed, data : " + response.asString());
                }
            }
        };

        Http.Request request = new Http.Request("POST")
                .url(url)
                .enableLog(LeapCoreCache.isLogEnabled)
                .body(list)
                .setHttpCb(httpCb)
                .header(analyticsHeaders(leapKey, userId));

        sendRequest(request);
    }

    private void removeSentEvents(List<JSONObject> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SharedPreferences prefs = LeapSharedPref.getAnalyticsSharedPref();
        Map<String, ?> allEntries = prefs.getAll();
        // Removal runs only when prefs hold at least as many entries as the batch has events. For
        // example, a 5-event batch with 3 stored entries removes nothing, while 5 events with 8
        // stored entries removes each matching id.
        if (allEntries != null && allEntries.size() >= events.size()) {
            for (JSONObject event : events) {
                removeEventFromPrefs(event);
            }
        }
    }

    /**
     * Posts a single crash event to exceptionUrl rather than the batch URL. Its prefs copy is
     * deleted only on a 200 response; any other outcome keeps it for sendStoredEvents.
     */
    synchronized void sendCrashEvent(final JSONObject eventJson, final String leapKey, final String userId) {
        Http.HttpCb httpCb = new Http.HttpCb() {
            @Override
            public void onFailure(Http.Request failedRequest, Http.Response response, Exception exception) {
                LeapLogger.logAnalytics("Crash event sending failed: " + exception.getMessage());
            }

            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                int responseStatus = response.status;
                if (responseStatus == 200) {
                    LeapLogger.logAnalytics("Crash event successfully sent");
                    removeEventFromPrefs(eventJson);
                } else {
                    LeapLogger.logAnalytics("Crash event sending failed with code : " + responseStatus);
                    LeapLogger.logAnalytics("Crash event sending failed, message : " + response.message);
                    LeapLogger.logAnalytics("Crash event sending failed, data : " + response.asString());
                }
            }
        };
        Http.Request request = new Http.Request("POST")
                .url(exceptionUrl(leapKey))
                .enableLog(LeapCoreCache.isLogEnabled)
                .body(eventJson)
                .setHttpCb(httpCb)
                .header(analyticsHeaders(leapKey, userId));

        sendRequest(request);
    }

    /**
     * Returns null for a null event and for a missing or empty "id", because optString falls back
     * to "" and that is then mapped to null.
     */
    private String getEventId(JSONObject event) {
        if (event == null)
            return null;

        String id = event.optString("id", "");
        return StringUtils.isNullOrEmpty(id) ? null : id;
    }

    /**
     * Events without an id are not persisted. The id is the prefs key, so saving another event
     * with the same id overwrites the earlier copy.
     */
    void saveEventToPrefs(JSONObject event) {
        if (event == null) {
            return;
        }
        SharedPreferences sharedPrefs = LeapSharedPref.getAnalyticsSharedPref();
        String eventId = getEventId(event);
        if (StringUtils.isNullOrEmpty(eventId)) {
            return;
        }
        sharedPrefs.edit().putString(eventId, event.toString()).apply();
        LeapLogger.logAnalytics("Event added to prefs: " + event);
    }

    /**
     * The flush comes first, so the new event lands in a freshly drained queue. It is persisted
     * before it is enqueued, so a copy exists in prefs even if the in-memory queue is later
     * cleared.
     */
    void addEvent(JSONObject event, String leapKey, String userId) {
        if (eventQueue.isFull()) {
            LeapLogger.logAnalytics("Analytics Queue size full, flushing...");
            flushQueue(leapKey, userId);
        }
        LeapLogger.logAnalytics("Adding event to analytics Queue: " + event.optString("eventName") + " : " + event);
        saveEventToPrefs(event);
        eventQueue.enqueue(event);
    }

    void flushQueue(String leapKey, String userId) {
        // Draining empties the queue before sending, so these events leave memory whatever the
        // HTTP outcome; only their prefs copies remain if the send fails.
        List<JSONObject> eventsToSend = eventQueue.drain();
        if (eventsToSend == null || eventsToSend.isEmpty())
            return;

        LeapLogger.logAnalytics("Sending event from analytics Queue, size: " + eventsToSend.size());
        sendEvents(eventsToSend, leapKey, userId);
    }

    /**
     * Drops in-memory events only; their persisted copies are still picked up by sendStoredEvents.
     */
    void clearQueue() {
        eventQueue.drain();
    }

    void sendStoredEvents(String leapKey, String userId) {
        SharedPreferences sharedPrefs = LeapSharedPref.getAnalyticsSharedPref();
        if (sharedPrefs == null)
            return;

        Map<String, ?> allEntries = sharedPrefs.getAll();
        if (allEntries == null || allEntries.isEmpty()) {
            return;
        }
        List<JSONObject> eventsToSend = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // The cast assumes every value in this prefs file is a String, which is what
            // saveEventToPrefs writes.
            String jsonString = (String) entry.getValue();
            if (StringUtils.isNullOrEmpty(jsonString))
                continue;

            JSONObject event = JsonUtils.parseJson(jsonString);
            if (event == null)
                continue;

            // Crash events are posted individually through sendCrashEvent; everything else is
            // collected and sent together once the loop ends.
            if (EventFactory.isCrashEvent(event)) {
                LeapLogger.logAnalytics("Sending crash events from shared prefs: " + event);
                sendCrashEvent(event, leapKey, userId);
            } else {
                eventsToSend.add(event);
            }
        }

        if (!eventsToSend.isEmpty()) {
            LeapLogger.logAnalytics("Sending remaining analytics events from shared prefs, size: " + eventsToSend.size());
            sendEvents(eventsToSend, leapKey, userId);
        }
    }

    /**
     * Does nothing when the event has no id or the id is not stored. The removal is written with
     * apply, which commits asynchronously.
     */
    private void removeEventFromPrefs(JSONObject event) {
        if (event == null)
            return;

        String id = getEventId(event);
        if (StringUtils.isNullOrEmpty(id)) {
            return;
        }

        SharedPreferences prefs = LeapSharedPref.getAnalyticsSharedPref();
        if (!prefs.contains(id)) {
            return;
        }

        prefs.edit()
                .remove(id)
                .apply();
        LeapLogger.logAnalytics("Event removed from prefs: " + event);
    }

    boolean hasQueuedEvents() {
        return !eventQueue.isEmpty();
    }
}
