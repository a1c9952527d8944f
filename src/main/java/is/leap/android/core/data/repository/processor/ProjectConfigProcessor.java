/*
 * Loads per-project configs into LeapCoreCache and reports through a ProjectCallback. Input comes
 * from network responses, from cached JSON, or from a disabled, fetched or not-modified outcome. A
 * static map, shared by every instance until clearFetchedProjects, records which project ids have
 * been fetched. handleProjectNotModified uses that map to choose between onProjectChanged and
 * onProjectLoaded. The network path stores headers, marks the project fetched, persists and parses
 * the JSON, applies it, saves params, enables or disables the project and reports onProjectLoaded.
 * On failure it unmarks the project and reports onProjectError.
 */
package is.leap.android.core.data.repository.processor;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.repository.ProjectDataRepository.ProjectCallback;
import is.leap.android.core.networking.http.Http;
import is.leap.android.core.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for transforming project APIs' response into cache models that could directly
 * be used everywhere in the SDK.
 */
public class ProjectConfigProcessor extends ConfigResponseHandler {

    private final ProjectCallback listener;
    /**
     * Static, so fetched state outlives any one processor until clearFetchedProjects empties it.
     */
    private static final Map<String, Boolean> configFetchedProjects = new HashMap<>();

    public ProjectConfigProcessor(ProjectCallback listener) {
        this.listener = listener;
    }

    public static void clearFetchedProjects() {
        configFetchedProjects.clear();
    }

    /**
     * As in ConfigProcessor, onComplete runs after the app config and filter options are set but
     * before the snapshot is applied and the flow prioritized. projectId may be null here.
     */
    private void applyProjectConfig(ConfigResponse response, String projectId, ProjectCallback listener) {
        if(response == null) return;

        CacheSnapshot cacheSnapshot = response.toCacheSnapshot();
        if(cacheSnapshot == null) return;

        LeapCoreCache.appConfig = response.getAppConfig();
        LeapCoreCache.applyCacheBundle(response.filterOptions);
        if(listener != null) listener.onComplete();
        LeapCoreCache.applyCacheSnapshot(cacheSnapshot);
        LeapCoreCache.prioritizeFlow(projectId);
    }

    private boolean isProjectFetched(String projectId) {
        // Null-safe: an id never put, or mapped to null, counts as not fetched.
        return configFetchedProjects.get(projectId) != null && configFetchedProjects.get(projectId);
    }

    public boolean isEmbedProject(ProjectProps projectProps) {
        return projectProps != null && projectProps.isEmbed();
    }

    public String getProjectId(ProjectProps projectProps) {
        return projectProps == null ? null : projectProps.getProjectID();
    }

    public void handleProjectConfig(ConfigResponse response, ProjectProps projectProps){
        String projectId = getProjectId(projectProps);
        applyProjectConfig(response, projectId, listener);

        if (StringUtils.isNotNullAndNotEmpty(projectId)) {
            LeapCoreCache.enableOrDisableProjects(isEmbedProject(projectProps), projectId);
        }

        // Unlike the other handlers, this has no try block, and it reports onProjectLoaded even
        // when the response or snapshot was null.
        listener.onProjectLoaded(projectProps);
    }

    public void handleProjectConfigOkResponse(Http.Response response, ProjectProps projectProps) {
        String projectId = getProjectId(projectProps);
        try {
            Map<String, List<String>> responseHeaders = response.respHeaders;
            LeapSharedPref pref = LeapCoreInternal.getSharedPref();

            if (StringUtils.isNotNullAndNotEmpty(projectId)) {
                List<String> offlineSyncProjects = pref != null ? pref.getOfflineSyncList() : null;

                if (offlineSyncProjects != null && offlineSyncProjects.contains(projectId)) {
                    // Projects on the offline sync list merge their timestamps into the offline
                    // headers instead of saving per-project headers.
                    mergeOfflineLastUpdatedAt(responseHeaders);
                } else {
                    saveProjectHeaders(projectId, responseHeaders);
                }

                // The project is marked fetched before the body is parsed; a body that fails to
                // parse or apply unmarks it and reports the project's error.
                if (!isProjectFetched(projectId)) configFetchedProjects.put(projectId, true);
            }

            boolean isCompressed = isCompressed(responseHeaders);

            JSONObject resJson = response.asJSONObject();
            resJson.put("isCompressed", isCompressed);

            // A project id stores the JSON under that project and records it in flowProjectIds;
            // without one, the JSON replaces the general configuration.
            if (!StringUtils.isNullOrEmpty(projectId)) {
                if (pref != null) pref.saveLeapProjectConfiguration(projectId, resJson.toString());
                LeapCoreCache.flowProjectIds.add(projectId);
            } else {
                if (pref != null) pref.saveLeapConfiguration(resJson.toString());
            }

            ConfigResponse configResponse = ConfigResponse.fromJson(resJson);
            applyProjectConfig(configResponse, projectId, listener);
            saveProjectParams(configResponse.toCacheSnapshot());

            if (StringUtils.isNotNullAndNotEmpty(projectId)) {
                LeapCoreCache.enableOrDisableProjects(isEmbedProject(projectProps), projectId);
            }

            listener.onProjectLoaded(projectProps);
        } catch (JSONException e) {
            LeapLogger.logConfigNoTrace("handleConfigOkResponse() : " + e.getMessage());
            // HashMap.remove accepts a null id, so a failure without a project id still reaches
            // onProjectError(null).
            configFetchedProjects.remove(projectId);
            listener.onProjectError(projectId);
        } catch (Exception e) {
            LeapLogger.logConfigError("handleConfigOkResponse() : Invalid config", e);
            configFetchedProjects.remove(projectId);
            listener.onProjectError(projectId);
        }
    }

    /**
     * Cached JSON skips header storage, the fetched mark and the param save, and a failure is only
     * logged, with no onProjectError.
     */
    public void handleCachedConfig(JSONObject resJson, ProjectProps projectProps) {
        String projectId = getProjectId(projectProps);
        try {
            ConfigResponse configResponse = ConfigResponse.fromJson(resJson);
            applyProjectConfig(configResponse, projectId, listener);

            if (StringUtils.isNotNullAndNotEmpty(projectId)) {
                LeapCoreCache.enableOrDisableProjects(isEmbedProject(projectProps), projectId);
            }

            listener.onProjectLoaded(projectProps);
        } catch (JSONException e) {
            LeapLogger.logConfigNoTrace("handleConfigOkResponse() : " + e.getMessage());
        } catch (Exception e) {
            LeapLogger.logConfigError("handleConfigOkResponse() : Invalid config", e);
        }
    }

    public void handleProjectDisabled(ProjectProps projectProps) {
        String projectId = getProjectId(projectProps);
        // Reports the disabled project as an error without touching LeapCoreCache or the fetched
        // map.
        listener.onProjectError(projectId);
    }

    public void handleProjectFetched(ProjectProps projectProps) {
        String projectId = getProjectId(projectProps);
        if (StringUtils.isNotNullAndNotEmpty(projectId)) {
            LeapCoreCache.enableOrDisableProjects(isEmbedProject(projectProps), projectId);
            LeapCoreCache.prioritizeFlow(projectId);
            // Marks the project fetched, so a later not-modified result for it reports
            // onProjectChanged.
            if (!isProjectFetched(projectId)) configFetchedProjects.put(projectId, true);
        }

        if (listener != null) listener.onProjectLoaded(projectProps);
    }

    public void handleProjectNotModified(ProjectProps projectProps) {
        String projectId = getProjectId(projectProps);
        if (StringUtils.isNotNullAndNotEmpty(projectId)) {
            LeapCoreCache.enableOrDisableProjects(isEmbedProject(projectProps), projectId);
            LeapCoreCache.prioritizeFlow(projectId);
            // The first not-modified result for project "p" stores true and falls through to
            // onProjectLoaded; the next one calls onProjectChanged and returns. An empty or null
            // id is never marked and always gets onProjectLoaded.
            if (isProjectFetched(projectId)) {
                if (listener != null) listener.onProjectChanged(projectProps);
                return;
            }
            configFetchedProjects.put(projectId, true);
        }

        if (listener != null) listener.onProjectLoaded(projectProps);
    }
}
