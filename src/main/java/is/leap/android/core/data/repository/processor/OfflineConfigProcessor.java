/*
 * Turns offline config into the sounds map, page-name map and URL map that the
 * OfflineConfigListener receives. handleOfflineConfig does only this for an already parsed
 * response. handleOfflineConfigOkResponse also saves the offline headers and project params, then
 * stores a separate configuration for each other offline project. It finishes by applying the
 * snapshot to LeapCoreCache and disabling those projects.
 */
package is.leap.android.core.data.repository.processor;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.repository.ProjectDataRepository.OfflineConfigListener;
import is.leap.android.core.networking.http.Http;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for transforming offline APIs' response into cache models that could directly
 * be used everywhere in the SDK.
 */
public class OfflineConfigProcessor extends ConfigResponseHandler {

    private final OfflineConfigListener listener;

    public OfflineConfigProcessor(OfflineConfigListener listener) {
        this.listener = listener;
    }

    public void handleOfflineConfig(ConfigResponse response) {
        // A null response or snapshot returns without notifying the listener.
        if (response == null) return;

        CacheSnapshot cacheSnapshot = response.toCacheSnapshot();
        if (cacheSnapshot == null) return;

        Map<String, List<SoundInfo>> soundInfoMap = cacheSnapshot.soundsMap;
        // Built first because extractUrlEntries takes the page-name map as input.
        Map<String, String> pageNameMap = LeapCoreCache.toPageNameMap(cacheSnapshot.pageNames);
        Map<String, String> urlMap = LeapCoreCache.extractUrlEntries(
                pageNameMap,
                cacheSnapshot.deploymentId,
                cacheSnapshot.assists,
                cacheSnapshot.flowDiscoveries
        );

        listener.onOfflineConfigFetched(soundInfoMap, pageNameMap, urlMap);
    }

    public void handleOfflineConfigOkResponse(
            Http.Response response,
            List<String> otherOfflineProjects,
            String configUrl
    ) {
        try {
            Map<String, List<String>> responseHeaders = response.respHeaders;

            // Saved before the body is parsed, so the headers are kept even when the body is
            // invalid.
            saveOfflineConfigHeaders(responseHeaders);

            boolean isCompressed = isCompressed(responseHeaders);

            JSONObject resJson = response.asJSONObject();
            resJson.put("isCompressed", isCompressed);

            ConfigResponse configResponse = ConfigResponse.fromJson(resJson);

            CacheSnapshot cacheSnapshot = configResponse.toCacheSnapshot();
            saveProjectParams(cacheSnapshot);

            Map<String, List<SoundInfo>> soundInfoMap = cacheSnapshot.soundsMap;
            Map<String, String> pageNameMap = LeapCoreCache.toPageNameMap(cacheSnapshot.pageNames);
            Map<String, String> urlMap = LeapCoreCache.extractUrlEntries(
                    pageNameMap,
                    cacheSnapshot.deploymentId,
                    cacheSnapshot.assists,
                    cacheSnapshot.flowDiscoveries
            );
            // The listener is notified before the per-project configurations are saved and before
            // the snapshot reaches LeapCoreCache. A failure after this point is only logged, after
            // the listener has already been called.
            listener.onOfflineConfigFetched(soundInfoMap, pageNameMap, urlMap);

            // Each listed project gets its own stored configuration. It is built from the project
            // configs filtered for that project and shares this response's app config, filter
            // options and wfx profile.
            if(otherOfflineProjects != null && !otherOfflineProjects.isEmpty()) {
                for (String projectId : otherOfflineProjects) {
                    List<String> projectConfigs = configResponse.filterProjectConfigs(projectId, configUrl);

                    ConfigResponse projectConfigResponse = new ConfigResponse(projectConfigs, configResponse.appConfig,
                            configResponse.filterOptions, null, -1);
                    projectConfigResponse.setWfxProfile(configResponse.getWfxProfile());

                    LeapSharedPref pref = LeapCoreInternal.getSharedPref();
                    pref.saveLeapProjectConfiguration(projectId, ConfigResponse.toJson(projectConfigResponse).toString());
                }
            }

            // Runs only after every per-project save succeeds, and uses applyCacheSnapshot rather
            // than the initial variant used by ConfigProcessor.
            LeapCoreCache.applyCacheSnapshot(cacheSnapshot);
            LeapCoreCache.disableProjects(otherOfflineProjects);
        } catch (JSONException e) {
            LeapLogger.logConfigNoTrace("handleOfflineConfigOkResponse() : " + e.getMessage());
        } catch (Exception e) {
            LeapLogger.logConfigError("handleOfflineConfigOkResponse() : Invalid config", e);
        }
    }
}
