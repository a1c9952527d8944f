/*
 * Static helpers for HTTP header maps: reading a header's first value, building deployment request
 * headers from stored project params and previous response headers, and turning response headers
 * into a JSON object of the x-jiny ones.
 */
package is.leap.android.core.networking;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.data.model.ProjectParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderUtils {
    /**
     * Returns null when the key is absent or its list is empty; the map itself must not be null.
     */
    public static String getFirstHeaderValue(Map<String, List<String>> headers, String key) {
        final List<String> value = headers.get(key);
        return (value == null || value.size() < 1) ? null : value.get(0);
    }

    public static Map<String, String> buildDeploymentHeaders(List<String> deploymentIds, JSONObject headers) {
        JSONArray combinedDeploymentIds = new JSONArray();
        JSONObject combinedLastUpdatedAt = new JSONObject();
        Map<String, String> headerMap = new HashMap<>();
        LeapSharedPref sharedPref = LeapSharedPref.getInstance();

        for (String deploymentId : deploymentIds) {
            combinedDeploymentIds.put(deploymentId);
            JSONObject deploymentProjectParam = sharedPref.getDeploymentProjectParam(deploymentId);
            if (deploymentProjectParam != null && headers != null) {
                try {
                    String configId = ProjectParam.getConfigIDFromDeploymentProjectParamJSON(deploymentProjectParam);
                    if (configId != null) {
                        // The previous headers hold x-jiny-last-updated-at as JSON text keyed by
                        // config id; a missing header or config id throws JSONException, and only
                        // that id's timestamp is dropped.
                        String lastUpdatedAt = (new JSONObject(headers.getString("x-jiny-last-updated-at")).getString(configId));
                        combinedLastUpdatedAt.put(configId, lastUpdatedAt);
                    }
                } catch (JSONException ignored) { }
            }

            // This is rewritten on each pass with the ids so far, so the final map holds all of
            // them; with no ids the map stays empty. Ids a and b where only a has a timestamp give
            // both ids and a one-entry last-updated object.
            headerMap.put("x-jiny-deployment-ids", combinedDeploymentIds.toString());
            if (combinedLastUpdatedAt.keys().hasNext()) {
                headerMap.put("x-jiny-last-updated-at", combinedLastUpdatedAt.toString());
            }
        }

        return headerMap;
    }

    /**
     * Returns null, not an empty object, when there are no headers.
     */
    public static JSONObject headersToJson(Map<String, List<String>> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }

        JSONObject headersJson = new JSONObject();
        for (String key : headers.keySet()) {
            // Header names are matched and stored in lower case, whatever case the server sends,
            // and only the first value of each header is kept.
            String name = key.toLowerCase(java.util.Locale.US);
            if (name.startsWith("x-jiny")) {
                try {
                    headersJson.put(name, HeaderUtils.getFirstHeaderValue(headers, key));
                } catch (JSONException ignored) { }
            }
        }

        return headersJson;
    }
}
