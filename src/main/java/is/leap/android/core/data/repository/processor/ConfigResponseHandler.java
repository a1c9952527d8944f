/*
 * Persistence helpers shared by the config processors. Headers are converted to JSON by
 * HeaderUtils and stored in LeapSharedPref in a general, per-project or offline slot, and the
 * compression header is read into a boolean. Each project param is stored under its deployment id.
 * Subclasses call these while handling successful responses.
 */
package is.leap.android.core.data.repository.processor;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.networking.HeaderUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class catering to persisting header and compression related data after collecting them from
 * the API response.
 */
public class ConfigResponseHandler {

    /**
     * Merges per-key timestamps from the last-updated header into the saved offline headers,
     * leaving other saved headers as they are. Saved {"a":"t1","b":"t2"} plus incoming
     * {"b":"t3","c":"t4"} gives {"a":"t1","b":"t3","c":"t4"}.
     */
    protected void mergeOfflineLastUpdatedAt(Map<String, List<String>> headers) {
        LeapSharedPref pref = LeapSharedPref.getInstance();
        JSONObject savedOfflineHeaders = pref.getOfflineProjectConfigResponseHeaders();
        if (savedOfflineHeaders == null) savedOfflineHeaders = new JSONObject();

        try {
            String incomingValue = HeaderUtils.getFirstHeaderValue(headers, "x-jiny-last-updated-at");

            if (incomingValue != null) {
                JSONObject incomingTimestamps = new JSONObject(incomingValue);
                // getString throws when no timestamps were saved before, so nothing is merged
                // until a saved value exists.
                JSONObject existingTimestamps = new JSONObject(savedOfflineHeaders.getString("x-jiny-last-updated-at"));

                Iterator<String> keys = incomingTimestamps.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    existingTimestamps.put(key, incomingTimestamps.getString(key));
                }

                savedOfflineHeaders.put("x-jiny-last-updated-at", existingTimestamps);
            }

        } catch (JSONException ignored) {
            // Preserve existing offline headers if parsing fails
        }

        // Written even when nothing changed, and it can be a new empty object when nothing was
        // saved.
        pref.saveOfflineProjectConfigResponseHeaders(savedOfflineHeaders);
    }

    protected void saveProjectHeaders(String projectId, Map<String, List<String>> headers) {
        JSONObject headersObj = HeaderUtils.headersToJson(headers);
        // A null conversion result leaves the stored headers untouched; the same holds in the two
        // save methods below.
        if (headersObj == null) return;
        LeapSharedPref.getInstance().saveProjectConfigResponseHeaders(projectId, headersObj);
    }

    protected boolean isCompressed(Map<String, List<String>> responseHeaders) {
        if (responseHeaders == null || responseHeaders.isEmpty()
                || !responseHeaders.containsKey("x-config-compressed")) {
            return false;
        }

        String isCompressed = HeaderUtils.getFirstHeaderValue(responseHeaders, "x-config-compressed");
        if (isCompressed == null || isCompressed.isEmpty()) {
            return false;
        }

        // parseBoolean ignores case: "TRUE" gives true, while "yes" or "1" give false.
        return Boolean.parseBoolean(isCompressed);
    }

    protected void saveConfigHeaders(Map<String, List<String>> headers) {
        JSONObject headersObj = HeaderUtils.headersToJson(headers);
        if (headersObj == null) return;

        LeapSharedPref.getInstance().saveConfigResponseHeaders(headersObj);
    }

    protected void saveOfflineConfigHeaders(Map<String, List<String>> headers) {
        JSONObject responseHeaders = HeaderUtils.headersToJson(headers);
        if (responseHeaders == null) return;

        LeapSharedPref.getInstance().saveOfflineProjectConfigResponseHeaders(responseHeaders);
    }

    /**
     * Params are saved by their deploymentId, not by the map key. Null entries, and a snapshot that
     * could not be built, are skipped.
     */
    protected void saveProjectParams(CacheSnapshot cacheSnapshot) {
        if (cacheSnapshot == null) return;
        for (String key : cacheSnapshot.projectParams.keySet()) {
            ProjectParam param = cacheSnapshot.projectParams.get(key);
            if (param == null) continue;
            // A later param with the same deploymentId overwrites an earlier one.
            LeapSharedPref.getInstance().saveDeploymentProjectParam(param.deploymentId, param.getDeploymentProjectParamJSON());
        }
    }
}
