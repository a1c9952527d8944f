/*
 * Handles the main config API response. It stores the response headers, adds an isCompressed flag
 * to the body JSON, persists that JSON through LeapSharedPref and parses it into a ConfigResponse.
 * It then pushes the app config, filter options and cache snapshot into LeapCoreCache, saves the
 * project params and calls the StateListener's onStart. The configLoaded field records whether
 * loading has been signalled, and markConfigLoaded uses it so onStart fires only once through that
 * path. getConfigStatus and getWfxProfile only read fields from a response, and refreshConfig only
 * calls onStop.
 */
package is.leap.android.core.data.repository.processor;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.data.model.WfxProfile;
import is.leap.android.core.data.repository.ProjectDataRepository.StateListener;
import is.leap.android.core.networking.http.Http;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for transforming project APIs' response into cache models that could directly
 * be used everywhere in the SDK.
 */
public class ConfigProcessor extends ConfigResponseHandler {

    private final StateListener listener;
    /**
     * Set to true in three methods and never cleared here.
     */
    private boolean configLoaded;

    public ConfigProcessor(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters here. App config and filter options are set before the listener runs, but the
     * cache snapshot is applied only after onStateChanged, so the listener sees the new config
     * with the previous snapshot.
     */
    private void applyConfig(ConfigResponse response, StateListener listener) {
        if(response == null) return;

        CacheSnapshot cacheSnapshot = response.toCacheSnapshot();
        if(cacheSnapshot == null) return;

        LeapCoreCache.appConfig = response.getAppConfig();
        LeapCoreCache.applyCacheBundle(response.filterOptions);
        // Computed from the incoming snapshot before it is applied, so the listener learns whether
        // any new param is flagged.
        boolean flaggedParamExists = hasFlaggedParam(cacheSnapshot);
        if (listener != null) listener.onStateChanged(flaggedParamExists);
        LeapCoreCache.applyCacheSnapshotInitial(cacheSnapshot);
    }

    private boolean hasFlaggedParam(CacheSnapshot cacheSnapshot) {
        // A null or empty param map counts as not flagged; otherwise the first non-null param with
        // flagged set gives true.
        if (cacheSnapshot.projectParams == null || cacheSnapshot.projectParams.isEmpty()) return false;

        for (Map.Entry<String, ProjectParam> entry : cacheSnapshot.projectParams.entrySet()) {
            ProjectParam param = entry.getValue();
            if (param == null) continue;
            if (param.flagged) return true;
        }

        return false;
    }

    public void handleConfigOkResponse(Http.Response response) {
        try {
            Map<String, List<String>> responseHeaders = response.respHeaders;
            LeapSharedPref pref = LeapCoreInternal.getSharedPref();

            saveConfigHeaders(responseHeaders);
            // Set before the body is parsed, so after a failed body markConfigLoaded will not call
            // onStart.
            if(!configLoaded) configLoaded = true;
            boolean isCompressed = isCompressed(responseHeaders);

            JSONObject resJson = response.asJSONObject();
            // The compression header value travels inside the JSON, so both the persisted copy and
            // the parsed ConfigResponse carry it.
            resJson.put("isCompressed", isCompressed);

            // Persisted before fromJson, so the raw JSON is stored even when parsing later throws.
            if (pref != null) pref.saveLeapConfiguration(resJson.toString());
            ConfigResponse configResponse = ConfigResponse.fromJson(resJson);

            applyConfig(configResponse, listener);
            saveProjectParams(configResponse.toCacheSnapshot());
            // Reached only when every step above succeeds; on any exception onStart is not called
            // and the error is only logged.
            listener.onStart();
        } catch (JSONException e) {
            LeapLogger.logConfigNoTrace("handleConfigOkResponse() : " + e.getMessage());
        } catch (Exception e) {
            LeapLogger.logConfigError("handleConfigOkResponse() : Invalid config", e);
        }
    }

    public void forceConfigLoaded() {
        // Unlike markConfigLoaded, this calls onStart on every call, even when config was already
        // loaded.
        if (!configLoaded) {
            configLoaded = true;
        }

        if (listener != null) listener.onStart();
    }

    public void markConfigLoaded() {
        if (configLoaded) return;

        configLoaded = true;
        if (listener != null) listener.onStart();
    }

    public int getConfigStatus(Http.Response response) {
        try {
            JSONObject json = response.asJSONObject();
            // optInt gives 0 when configStatus is absent; -1 is returned only when the body is not
            // a JSON object.
            return json.optInt("configStatus");
        } catch (JSONException e) {
            LeapLogger.logConfigNoTrace("ConfigProcessor: getConfigStatus() : " + e.getMessage());
        }

        return -1;
    }

    public WfxProfile getWfxProfile(Http.Response response) {
        try {
            JSONObject json = response.asJSONObject();
            // optJSONObject yields null when the field is absent or not an object, and that null
            // is passed to WfxProfile.fromJson.
            JSONObject wfxProfileJSON = json.optJSONObject("wfxProfile");
            return WfxProfile.fromJson(wfxProfileJSON);
        } catch (JSONException ignored) {}
        return null;
    }

    public void refreshConfig() {
        // Only signals onStop to the listener; nothing is fetched here.
        listener.onStop();
    }
}
