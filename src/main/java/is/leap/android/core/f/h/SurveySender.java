/*
 * Posts survey events as one batch to analyticsV2Url and uses a separate survey prefs file as a
 * retry store, keyed by each event's "properties.wfe_event_id". Events are written to prefs only
 * after a failed or non-200 send and are deleted after a 200. sendRemainingEvents reads everything
 * stored there and sends it again through the same path.
 */
package is.leap.android.core.f.h;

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

public class SurveySender extends BaseRequest {

    /**
     * The id sits inside the nested "properties" object built by SurveyEventFactory, not at the
     * top level; a missing object or empty id gives null.
     */
    private String getEventId(JSONObject event) {
        if (event == null)
            return null;

        JSONObject properties = event.optJSONObject("properties");
        if (properties == null) return null;

        String id = properties.optString("wfe_event_id", "");
        return StringUtils.isNullOrEmpty(id) ? null : id;
    }

    private void removeEventFromPrefs(JSONObject event) {
        if (event == null)
            return;

        String id = getEventId(event);
        if (StringUtils.isNullOrEmpty(id)) {
            return;
        }

        SharedPreferences prefs = LeapSharedPref.getSurveyAnalyticsSharedPref();
        if (!prefs.contains(id)) {
            return;
        }

        prefs.edit()
                .remove(id)
                .apply();
    }

    private void removeSentEvents(List<JSONObject> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SharedPreferences prefs = LeapSharedPref.getSurveyAnalyticsSharedPref();
        Map<String, ?> allEntries = prefs.getAll();
        // The same threshold as the analytics sender applies: removal is attempted only when prefs
        // hold at least as many entries as the batch.
        if (allEntries != null && allEntries.size() >= events.size()) {
            for (JSONObject event : events) {
                removeEventFromPrefs(event);
            }
        }
    }

    /**
     * A transport failure or any non-200 status saves the whole batch to prefs; a 200 deletes it.
     * Because the id is the key, resaving an already-stored event overwrites it instead of
     * duplicating it.
     */
    public synchronized void sendEvents(final List<JSONObject> events, final String apiKey, final String userId) {
        String url = analyticsV2Url(apiKey);

        Http.HttpCb httpCb = new Http.HttpCb() {
            @Override
            public void onFailure(Http.Request failedRequest, Http.Response response, Exception exception) {
                saveEvents(events);
                LeapLogger.logAnalytics("Survey event sending failed: " + exception.getMessage());
            }

            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                int responseStatus = response.status;
                if (responseStatus == 200) {
                    LeapLogger.logAnalytics("Survey event successfully sent");
                    removeSentEvents(events);
                } else {
                    saveEvents(events);
                    LeapLogger.logAnalytics("Survey event sending failed with code : " + responseStatus);
                }
            }
        };

        Http.Request request = new Http.Request("POST")
                .url(url)
                .enableLog(LeapCoreCache.isLogEnabled)
                .body(events)
                .setHttpCb(httpCb)
                .header(analyticsHeaders(apiKey, userId));

        new RequestDispatcher().setRequest(request).send();
    }

    /**
     * Stops at the first event that lacks an id, so events after it in the list are not stored.
     * Each put is applied separately.
     */
    void saveEvents(List<JSONObject> events) {
        if (events == null || events.isEmpty()) {
            return;
        }

        SharedPreferences sharedPrefs = LeapSharedPref.getSurveyAnalyticsSharedPref();

        for (JSONObject event : events) {
            String eventId = getEventId(event);
            if (StringUtils.isNullOrEmpty(eventId)) {
                return;
            }
            sharedPrefs.edit().putString(eventId, event.toString()).apply();
        }

    }

    /**
     * Every non-empty stored string is parsed and sent in one batch. A batch that fails again is
     * rewritten under the same keys, so the stored set does not grow on repeated retries.
     */
    public void sendRemainingEvents(String apiKey, String userId) {
        SharedPreferences sharedPrefs = LeapSharedPref.getSurveyAnalyticsSharedPref();
        if (sharedPrefs == null)
            return;

        Map<String, ?> allEntries = sharedPrefs.getAll();
        if (allEntries == null || allEntries.isEmpty()) {
            return;
        }
        List<JSONObject> eventsToSend = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String jsonString = (String) entry.getValue();
            if (StringUtils.isNullOrEmpty(jsonString))
                continue;

            eventsToSend.add(JsonUtils.parseJson(jsonString));
        }

        if (!eventsToSend.isEmpty()) {
            LeapLogger.logAnalytics("Sending remaining survey events from shared prefs, size: " + eventsToSend.size());
            sendEvents(eventsToSend, apiKey, userId);
        }
    }
}
