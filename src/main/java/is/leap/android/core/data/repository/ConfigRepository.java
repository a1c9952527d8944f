/*
 * Loads, caches and refreshes the SDK's remote configuration: settings configs are tracked by path
 * in configPathMap, per-project configs in projectConfigPathMap, and the merged configuration is
 * read from LeapSharedPref. Network paths build a PUT to the config URL with poll headers and a
 * JSON body of custom properties, then branch on the HTTP status: a 200 goes to a processor, while
 * 304, 500 or an unknown host fall back to loadCachedConfig. Each path map records a lastUpdatedAt
 * per downloaded config file and is written to shared preferences on every change, so saveSession
 * and clearSession can later drop files whose timestamps no longer match the targeting data.
 * Cached data reaches LeapCoreCache through applyCacheSnapshotInitial, and projects in the offline
 * sync list are disabled afterwards.
 */
package is.leap.android.core.data.repository;

import android.util.Pair;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.ConfigResponse;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.WfxProfile;
import is.leap.android.core.data.model.g0.FilterOptions;
import is.leap.android.core.data.model.h0.Project;
import is.leap.android.core.data.model.h0.Targeting;
import is.leap.android.core.data.repository.processor.ConfigCollector;
import is.leap.android.core.data.repository.processor.ConfigProcessor;
import is.leap.android.core.data.repository.processor.OfflineConfigProcessor;
import is.leap.android.core.data.repository.processor.ProjectConfigProcessor;
import is.leap.android.core.analytics.DeviceInfo;
import is.leap.android.core.networking.BaseRequest;
import is.leap.android.core.networking.HeaderUtils;
import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.connectivity.base.ConnectivityMonitor;
import is.leap.android.core.networking.http.Http;
import is.leap.android.core.networking.http.RequestDispatcher;
import is.leap.android.core.util.FileUtils;
import is.leap.android.core.util.JsonUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRepository extends BaseRequest implements ProjectDataRepository {

    private final FileRepository fileRepository;
    /**
     * Maps each downloaded settings config path to the lastUpdatedAt it was saved with;
     * clearSession compares these values with targeting.segmentLastUpdated.
     */
    private final Map<String, String> configPathMap = new HashMap<>();
    /**
     * Same shape as configPathMap but for project configs. saveSession checks it against
     * targeting.projectLastUpdated, and the loadProjectWith* methods use it to decide whether a
     * cached file exists.
     */
    private final Map<String, String> projectConfigPathMap = new HashMap<>();
    private final ConfigStore configStore;

    public ConfigRepository(FileRepository fileRepository, ConfigStore configStore) {
        this.fileRepository = fileRepository;
        this.configStore = configStore;


        // Restores both maps from shared preferences so config files downloaded in an earlier run
        // are still known; a null stored map leaves the map empty.
        Map<String, String> downloadedConfigMap = LeapSharedPref.getInstance().getConfigPathMap();
        if (downloadedConfigMap != null)
            configPathMap.putAll(downloadedConfigMap);
        Map<String, String> downloadedProjectConfigMap = LeapSharedPref.getInstance().getProjectConfigPathMap();
        if (downloadedProjectConfigMap != null)
            projectConfigPathMap.putAll(downloadedProjectConfigMap);
    }

    /**
     * Collects the properties sent as the request body. Timing properties are refreshed first so
     * they reflect the moment of the call. Later putAll calls overwrite earlier ones on equal
     * keys, so a key present in both stringProperties and customUsrLongProperties ends up with the
     * long value.
     */
    public static Map<String, Object> getCustomProperties() {
        Map<String, Object> customProps = new HashMap<>();
        LeapCoreCache.refreshTimingProperties();
        customProps.putAll(LeapCoreCache.timingProperties);
        customProps.putAll(LeapCoreCache.stringProperties);
        customProps.putAll(LeapCoreCache.customUsrStrProperties);
        customProps.putAll(LeapCoreCache.customUsrLongProperties);
        return customProps;
    }

    /**
     * Returns the last path segment, including its leading slash, as the local file name:
     * "cfg/a/b.json" gives "/b.json". A path with no slash makes lastIndexOf return -1, and
     * substring(-1) throws StringIndexOutOfBoundsException.
     */
    String getConfigFilePath(String configPath) {
        int lastIndex = configPath.lastIndexOf("/");
        return configPath.substring(lastIndex);
    }

    /**
     * A project exists only if its id is in LeapCoreCache.flowProjectIds. A null or empty id
     * counts as absent, which sends loadProject down the network path.
     */
    public boolean isProjectExisting(String projectId) {
        if (StringUtils.isNullOrEmpty(projectId))
            return false;
        return LeapCoreCache.flowProjectIds.contains(projectId);
    }

    /**
     * Chooses which stored response headers go into a project request. With no project id, the
     * general cached config headers are used. A project in the offline sync list uses the shared
     * offline headers, and any other project uses its own stored headers. The chosen headers are
     * then wrapped by buildPollRequestHeaders.
     */
    private Map<String, String> getProjectResponseHeaders(String projectId) {
        Map<String, String> mergedHeaders;
        if (StringUtils.isNullOrEmpty(projectId)) {
            mergedHeaders = cachedConfigHeaders();
        } else {
            List<String> projectIds = new ArrayList<>();
            projectIds.add(projectId);

            LeapSharedPref sharedPref = LeapSharedPref.getInstance();
            List<String> offlineSyncList = sharedPref.getOfflineSyncList();
            JSONObject configHeader = offlineSyncList != null && offlineSyncList.contains(projectId) ? sharedPref.getOfflineProjectConfigResponseHeaders() : sharedPref.getProjectConfigResponseHeaders(projectId);
            mergedHeaders = HeaderUtils.buildDeploymentHeaders(projectIds, configHeader);
        }
        return buildPollRequestHeaders(mergedHeaders);
    }

    private void sendRequest(Http.Request request) {
        new RequestDispatcher().setRequest(request).send();
    }

    /**
     * Each save writes the whole map to shared preferences, keeping the persisted copy equal to
     * the in-memory one.
     */
    private void saveConfigPath(String configPath, String lastUpdatedAt) {
        configPathMap.put(configPath, lastUpdatedAt);
        LeapSharedPref.getInstance().saveDownloadedConfigPathMap(configPathMap);
    }

    private void saveProjectConfigPath(String configPath, String lastUpdatedAt) {
        projectConfigPathMap.put(configPath, lastUpdatedAt);
        LeapSharedPref.getInstance().saveDownloadedProjectConfigPathMap(projectConfigPathMap);
    }

    /**
     * Rebuilds the configuration from shared preferences and applies it to LeapCoreCache. It
     * returns null, without touching the cache, when the stored JSON is invalid, no config
     * qualified, or no snapshot can be made. With checkAllResources true, any config whose sounds
     * aren't all cached is dropped.
     */
    public ConfigResponse loadCachedConfig(boolean checkAllResources) {
        ConfigResponse data;
        try {
            data = buildMergedConfiguration(checkAllResources);
        } catch (JSONException e) {
            LeapLogger.log("JSON Exception : Invalid Cache config");
            data = null;
        }
        if (data == null)
            return null;
        CacheSnapshot snapshot = data.toCacheSnapshot();
        if (snapshot == null)
            return null;
        LeapCoreCache.applyCacheSnapshotInitial(snapshot);
        // This runs after the snapshot is applied, so disabling the offline-sync projects is the
        // last change made to them here.
        List<String> offlineProjects = LeapSharedPref.getInstance().getOfflineSyncList();
        if (offlineProjects != null && !offlineProjects.isEmpty()) {
            LeapCoreCache.disableProjects(offlineProjects);
        }
        return data;
    }

    @Override
    public Map<String, String> getSettings() {
        // Returns a copy, so callers can iterate or change it without affecting configPathMap.
        return new HashMap<>(configPathMap);
    }

    @Override
    public void fetchOfflineConfig(final OfflineConfigListener offlineConfigListener, final List<String> projectIds) {
        LeapLogger.logConfig("Fetching Offline Config: ");
        final String externalFilesDir = FileUtils.getResourcesFolder();
        LeapSharedPref sharedPref = LeapSharedPref.getInstance();
        sharedPref.saveOfflineSyncList(projectIds);
        Map<String, String> deploymentHeaders = HeaderUtils.buildDeploymentHeaders(projectIds, sharedPref.getOfflineProjectConfigResponseHeaders());
        Map<String, String> headers = buildPollRequestHeaders(deploymentHeaders);
        final OfflineConfigProcessor processor = new OfflineConfigProcessor(offlineConfigListener);
        Http.HttpCb callback = new Http.HttpCb() {
            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                LeapLogger.logConfig("Offline Config URL HTTP Status: " + response.status);
                // OutcomesOutcomes: a 200 is processed by OfflineConfigProcessor; a 304 reuses the
                // cached config without requiring all sounds; 401 and 404 clear the offline
                // projects; 500 and any other status only log. Transport failures are ignored.
                switch (response.status) {
                    case 200: {
                        processor.handleOfflineConfigOkResponse(response, projectIds, externalFilesDir);
                        break;
                    }
                    case 304: {
                        ConfigResponse data = loadCachedConfig(false);
                        processor.handleOfflineConfig(data);
                        break;
                    }
                    case 401:
                    case 404: {
                        LeapCoreInternal.clearOfflineProjects();
                        break;
                    }
                    case 500: {
                        LeapLogger.logConfig("Doing Nothing");
                    }
                }
            }

            @Override
            public void onFailure(Http.Request request, Http.Response response, Exception e) {
            }
        };
        Http.Request offlineRequest = buildPutRequest(headers, callback, false);
        sendRequest(offlineRequest);
    }


    /**
     * Prunes cached project configs that the targeting no longer lists, or lists with another
     * timestamp, and deletes their files. It iterates a copy so entries can be removed from
     * projectConfigPathMap without a ConcurrentModificationException. For example, a stored entry
     * "/p/x.json" with value "5" is removed if the targeting maps that path to "6" or omits it.
     */
    @Override
    public void saveSession(Targeting targeting) {
        String configPath;
        Map<String, String> configTimeStampInfo = targeting.projectLastUpdated;
        Iterator<Map.Entry<String, String>> iter = new HashMap<>(projectConfigPathMap).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> downloadedConfigEntry = iter.next();
            configPath = downloadedConfigEntry.getKey();
            if (!configTimeStampInfo.containsKey(configPath)
                    || !configTimeStampInfo.get(configPath).equals(projectConfigPathMap.get(configPath))) {
                projectConfigPathMap.remove(configPath);
                FileUtils.deleteConfigFile(getConfigFilePath(configPath));
            }
        }
        // The pruned map is persisted once, after the loop.
        LeapSharedPref.getInstance().saveDownloadedProjectConfigPathMap(projectConfigPathMap);
    }

    /**
     * Sends the user-config request, which carries the wfxProfile block when the unique id was set
     * by the client. Only a 200 is acted on: its profile is applied first, and then the body goes
     * through handleConfigResponse. Other statuses do nothing, and failures only log.
     */
    @Override
    public void fetchConfigForUserId(ProjectDataRepository.StateListener listener) {
        LeapLogger.logConfig("Fetching Config for User Id ");
        Map<String, String> inMemoryHeaders = cachedConfigHeaders();
        Map<String, String> headers = buildPollRequestHeaders(inMemoryHeaders);
        final ConfigProcessor processor = new ConfigProcessor(listener);
        Http.HttpCb callback = new Http.HttpCb() {
            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                LeapLogger.logConfig("Config URL HTTP Status fetchConfigForUserId(): " + response.status);
                switch (response.status) {
                    case 200: {
                        WfxProfile wfxProfile = processor.getWfxProfile(response);
                        handleUserProfileResponse(wfxProfile);
                        handleConfigResponse(response, processor);
                    }
                }
            }

            @Override
            public void onFailure(Http.Request request, Http.Response response, Exception e) {
                LeapLogger.logConfig("fetchConfigForUserId(): " + e.getMessage());
            }
        };
        Http.Request getRequest = buildPutRequest(headers, callback, true);
        sendRequest(getRequest);
    }

    /**
     * Loads one project. A project already in flowProjectIds is served from cache: onComplete
     * fires at once, then the cache is reloaded, requiring all sounds only when the network
     * monitor reports disconnected. The project is then enabled or disabled for embed mode and
     * prioritized, and onProjectLoaded fires. Any other project is requested with its own stored
     * headers.
     */
    @Override
    public void loadProject(final ProjectCallback callback, final ProjectProps props) {
        LeapLogger.logConfig("Fetching Project Config: " + props);
        final ProjectConfigProcessor processor = new ProjectConfigProcessor(callback);
        final String projectId = processor.getProjectId(props);
        boolean projectExisting = isProjectExisting(projectId);
        if (projectExisting) {
            LeapLogger.log("ProjectExist");
            callback.onComplete();
            ConnectivityMonitor networkManager = LeapCoreInternal.getNetworkManager();
            loadCachedConfig(networkManager != null && networkManager.isDisconnected());
            LeapCoreCache.enableOrDisableProjects(props.isEmbed(),projectId);
            LeapCoreCache.prioritizeFlow(projectId);
            callback.onProjectLoaded(props);
        } else {
            Map<String, String> inMemoryHeaders = getProjectResponseHeaders(projectId);
            final Http.Request request = buildPutRequest(inMemoryHeaders, new Http.HttpCb() {
                @Override
                public void onFailure(Http.Request request, Http.Response response, Exception e) {
                    // Only an unknown host is treated as offline; it falls back to a cache that
                    // must have every sound. Other failures do nothing.
                    if (e instanceof java.net.UnknownHostException) {
                        LeapLogger.logConfig(props + " Config URL HTTP Status: No Internet");
                        ConfigResponse data = loadCachedConfig(true);
                        if (data != null) {
                            processor.handleProjectFetched(props);
                        }
                    }
                }

                @Override
                public void onResponse(Http.Request request, Http.Response response) {
                    LeapLogger.logConfig(props + " Config URL HTTP Status: " + response.status);
                    // A 200 hands the body to the processor; a 304 reuses the cache without a
                    // sound check; 401 and 404 mark the project disabled; a 500 behaves like the
                    // offline failure above. In the cache cases, the processor is called only when
                    // loadCachedConfig returned data.
                    switch (response.status) {
                        case 200: {
                            processor.handleProjectConfigOkResponse(response, props);
                            break;
                        }
                        case 304: {
                            ConfigResponse data = loadCachedConfig(false);
                            if (data != null)
                                processor.handleProjectNotModified(props);
                            break;
                        }
                        case 404:
                        case 401: {
                            processor.handleProjectDisabled(props);
                            break;
                        }
                        case 500: {
                            ConfigResponse data = loadCachedConfig(true);
                            if (data != null) {
                                processor.handleProjectFetched(props);
                            }
                            break;
                        }
                    }
                }
            }, false);
            sendRequest(request);
        }
    }

    /**
     * Starts a project from its cached config file only; nothing is downloaded. It returns
     * silently when the path has no entry in projectConfigPathMap or the file is missing or
     * unparseable. It logs without starting when any sound is not cached. A JSONException from
     * ConfigResponse.fromJson is rethrown as a RuntimeException.
     */
    @Override
    public void loadProjectWithCallback(final ProjectCallback callback, final ProjectProps payload, final Project project) {
        final ProjectConfigProcessor processor = new ProjectConfigProcessor(callback);
        final String projectConfigPath = project.configPath;
        if (!projectConfigPathMap.containsKey(projectConfigPath))
            return;
        JSONObject configJson = readCachedConfigFile(projectConfigPath);
        if (configJson == null)
            return;
        LeapLogger.logConfig("ConfigRepository: Using project config from cache");
        try {
            ConfigResponse data = ConfigResponse.fromJson(configJson);
            boolean allResourcesDownloaded = areSoundsCached(data);
            if (allResourcesDownloaded) {
                processor.handleProjectConfig(data, payload);
            } else {
                LeapLogger.logConfig("Self hosted offline support: " +
                        "All contents not downloaded, can't start Leap");
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the cached project config unless forceDownload is set or the file can't be read. In
     * either of those cases it downloads the file from whatfixId plus the config path into the
     * config folder.
     */
    @Override
    public void loadProjectWithOptions(final ProjectCallback callback, final ProjectProps payload, boolean forceDownload, Project project) {
        final ProjectConfigProcessor processor = new ProjectConfigProcessor(callback);
        final String projectConfigPath = project.configPath;

        boolean offlineProjectDownloaded = projectConfigPathMap.containsKey(projectConfigPath);
        if (!forceDownload && offlineProjectDownloaded) {
            JSONObject configJson = readCachedConfigFile(projectConfigPath);
            if (configJson != null) {
                LeapLogger.logConfig("ConfigRepository: Using project config from cache");
                processor.handleCachedConfig(configJson, payload);
                return;
            }
        }

        String baseUrl = LeapCoreCache.whatfixId;
        fileRepository.download(FileUtils.getConfigFolder(), getConfigFilePath(projectConfigPath),
                baseUrl + projectConfigPath,
                new FileRepository.ResponseListener() {
                    @Override
                    public synchronized void onSuccess(Http.Response response) {
                        // The path and its lastUpdatedAt are recorded before parsing, so the file
                        // counts as downloaded even if its body fails to parse.
                        saveProjectConfigPath(projectConfigPath, project.lastUpdatedAt);
                        try {
                            processor.handleCachedConfig(response.asJSONObject(), payload);
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure() {
                        //Do Nothing
                    }
                }, Priority.LOW, true);
    }

    /**
     * Applies settings from the files already on disk, merging one snapshot per recorded path.
     * onDone is called only when every resource of the merged data is cached; otherwise the method
     * only logs and the listener is not called.
     */
    @Override
    public void loadCachedSettings(DoneListener doneListener) {
        Pair<List<CacheSnapshot>, FilterOptions> fileConfigs = collectFileConfigs(configPathMap);
        List<CacheSnapshot> cacheSnapshots = fileConfigs.first;
        FilterOptions filterOptions = fileConfigs.second;
        CacheSnapshot mergedData = CacheSnapshot.merge(cacheSnapshots);
        LeapCoreCache.applyCacheSnapshotInitial(mergedData);
        boolean allSettingsDownloaded = areResourcesCached(mergedData);
        if (allSettingsDownloaded) {
            if (filterOptions != null) {
                LeapCoreCache.applyCacheBundle(filterOptions);
            }
            doneListener.onDone();
        } else {
            LeapLogger.logConfig("Self hosted offline support: All contents not downloaded, can't start Leap");
        }
    }

    /**
     * Downloads each settings config in the given map and lets ConfigCollector merge the results.
     * The collector is sized to settings.size(), so it can tell when every download has reported
     * back.
     */
    @Override
    public void syncSettings(final DoneListener doneListener, final Map<String, String> settings) {
        Pair<List<CacheSnapshot>, FilterOptions> fileConfigs = collectFileConfigs(configPathMap);
        List<CacheSnapshot> cacheSnapshots = fileConfigs.first;
        FilterOptions filterOptions = fileConfigs.second;
        final ConfigCollector collector = new ConfigCollector(doneListener, settings.size(), cacheSnapshots);
        // When the map is empty and cached snapshots exist, those snapshots are applied at once.
        // When the map is empty and there are no snapshots, no download starts and nothing here
        // calls the collector.
        if (settings.isEmpty() && !cacheSnapshots.isEmpty()) {
            CacheSnapshot mergedData = CacheSnapshot.merge(cacheSnapshots);
            collector.applyCaches(mergedData, filterOptions);
            return;
        }
        String baseUrl = LeapCoreCache.whatfixId;
        for (final Map.Entry<String, String> entry : settings.entrySet()) {
            final String configPath = entry.getKey();
            fileRepository.download(FileUtils.getConfigFolder(), getConfigFilePath(configPath),
                    baseUrl + configPath,
                    new FileRepository.ResponseListener() {
                        @Override
                        public synchronized void onSuccess(Http.Response response) {
                            // Records the path with its timestamp from settings before the
                            // collector sees the response.
                            saveConfigPath(configPath, entry.getValue());
                            collector.onConfigDownloaded(response, configPath);
                        }

                        @Override
                        public void onFailure() {
                            collector.onConfigFetchFailed(configPath);
                        }
                    }, Priority.LOW, true);
        }
    }


    /**
     * Same pruning as saveSession, but for settings configs, checked against
     * targeting.segmentLastUpdated.
     */
    @Override
    public void clearSession(Targeting targeting) {
        String configPath;
        Map<String, String> configTimeStampInfo = targeting.segmentLastUpdated;
        Iterator<Map.Entry<String, String>> iter = new HashMap<>(configPathMap).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> downloadedConfigEntry = iter.next();
            configPath = downloadedConfigEntry.getKey();
            if (!configTimeStampInfo.containsKey(configPath)
                    || !configTimeStampInfo.get(configPath).equals(configPathMap.get(configPath))) {
                configPathMap.remove(configPath);
                FileUtils.deleteConfigFile(getConfigFilePath(configPath));
            }
        }

        LeapSharedPref.getInstance().saveDownloadedConfigPathMap(configPathMap);

    }

    /**
     * Clears ProjectConfigProcessor's record of fetched projects; the path maps and cached files
     * are left as they are.
     */
    @Override
    public void onLogout() {
        ProjectConfigProcessor.clearFetchedProjects();
    }

    /**
     * Polls the general config. A 200 goes through handleConfigResponse; a 304 reuses the cache
     * without a sound check and marks config loaded; 401 and 404 ask the processor to refresh. A
     * 500 or an unknown-host failure loads a cache that must have all sounds and forces config
     * loaded. Other failures are ignored.
     */
    @Override
    public void fetchConfig(ProjectDataRepository.StateListener listener) {
        LeapLogger.logConfig("Fetching Config.");
        Map<String, String> inMemoryHeaders = cachedConfigHeaders();
        Map<String, String> headers = buildPollRequestHeaders(inMemoryHeaders);
        final ConfigProcessor processor = new ConfigProcessor(listener);
        Http.HttpCb callback = new Http.HttpCb() {
            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                LeapLogger.logConfig("Config URL HTTP Status: " + response.status);
                switch (response.status) {
                    case 200: {
                        handleConfigResponse(response, processor);
                        break;
                    }
                    case 304: {
                        ConfigResponse data = loadCachedConfig(false);
                        if (data != null)
                            processor.markConfigLoaded();
                        break;
                    }
                    case 404:
                    case 401: {
                        processor.refreshConfig();
                        break;
                    }
                    case 500: {
                        ConfigResponse data = loadCachedConfig(true);
                        if (data != null)
                            processor.forceConfigLoaded();
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Http.Request request, Http.Response response, Exception e) {
                if (e instanceof java.net.UnknownHostException) {
                    ConfigResponse data = loadCachedConfig(true);
                    if (data != null) {
                        processor.forceConfigLoaded();
                    }
                }
            }
        };
        Http.Request getRequest = buildPutRequest(headers, callback, true);
        sendRequest(getRequest);
    }

    /**
     * Branches on the status the processor reads from the response body, not on the HTTP status.
     * For any other code the profile is applied first; then a 200 handles the body, a 304 reuses
     * the cache and a 404 refreshes. Remaining codes stop after the profile.
     */
    private void handleConfigResponse(Http.Response response, ConfigProcessor processor) {
        int configStatus = processor.getConfigStatus(response);
        // -1 and 0 are handled without reading the user profile
        switch (configStatus) {
            case -1:
                break;

            case 0:
                processor.handleConfigOkResponse(response);

                break;
            default: {
                WfxProfile wfxProfile = processor.getWfxProfile(response);
                handleUserProfileResponse(wfxProfile);
                switch (configStatus) {
                    case 200:
                        processor.handleConfigOkResponse(response);
                        break;
                    case 304: {
                        ConfigResponse data = loadCachedConfig(false);
                        if (data != null)
                            processor.markConfigLoaded();
                        break;
                    }
                    case 404: {
                        processor.refreshConfig();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ignores a null profile and any status other than 200 or 404. The cache is reloaded only
     * after both putAll calls, so it sees properties and settings together.
     */
    private void handleUserProfileResponse(WfxProfile wfxProfile) {
        if (wfxProfile == null) return;
        int userProfileStatus = wfxProfile.status;
        LeapLogger.logConfig("Config URL userProfileStatus: " + userProfileStatus);
        switch (userProfileStatus) {
            case 200:
                configStore.putAll(wfxProfile.properties);
                configStore.putAll(wfxProfile.settings);
                LeapCoreCache.reloadCache();
                break;
            case 404:
                configStore.clearAll();
                break;
        }
    }

    /**
     * Returns null for a missing file or for content that isn't a JSON object, so callers treat
     * both as not cached.
     */
    private JSONObject readCachedConfigFile(String projectConfigPath) {
        String fileContent = fileRepository.getFileContentDetail(FileUtils.getConfigFolder(),
                getConfigFilePath(projectConfigPath));
        if (fileContent == null)
            return null;
        try {
            return new JSONObject(fileContent);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Merges the stored base configuration with the stored configuration of each project from
     * getOfflineProjects. With fetchAllResources true, any config whose sounds aren't all cached
     * is left out, so the result can be null even when data is stored. Without a shared-preference
     * instance, nothing is read.
     */
    private ConfigResponse buildMergedConfiguration(boolean fetchAllResources) throws JSONException {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        JSONObject config = null;
        if (sharedPref != null) {
            config = sharedPref.getLeapConfiguration();
        }
        ConfigResponse response = null;
        if (config != null) {
            ConfigResponse baseConfig = ConfigResponse.fromJson(config);
            if (!fetchAllResources || areSoundsCached(baseConfig)) {
                response = baseConfig;
            }
        }
        Set<String> offlineProjects = getOfflineProjects();
        for (String projectId : offlineProjects) {
            JSONObject projectConfiguration = null;
            if (sharedPref != null) {
                projectConfiguration = sharedPref.getLeapProjectConfiguration(projectId);
            }
            if (projectConfiguration == null) {
                continue;
            }
            ConfigResponse projectConfig = ConfigResponse.fromJson(projectConfiguration);
            if (!fetchAllResources || areSoundsCached(projectConfig)) {

                response = ConfigResponse.merge(response, projectConfig);
            }
        }
        return response;
    }

    /**
     * Returns LeapCoreCache.selectedDeployments with the offline sync list added. When that set is
     * non-null, the ids are added into the same set object, so LeapCoreCache sees them too. A new
     * set is made only when it is null and the list has entries.
     */
    private Set<String> getOfflineProjects() {
        Set<String> cachedOfflineProjects = LeapCoreCache.selectedDeployments;
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        List<String> lowPriorityProjects = sharedPref == null ? new ArrayList<>() : sharedPref.getOfflineSyncList();
        if (lowPriorityProjects != null && !lowPriorityProjects.isEmpty()) {
            if (cachedOfflineProjects == null) {
                cachedOfflineProjects = new HashSet<>();
            }
            cachedOfflineProjects.addAll(lowPriorityProjects);
        }
        return cachedOfflineProjects;
    }

    /**
     * Parses each file recorded in the map into a snapshot named after its path; files that don't
     * parse or give no snapshot are skipped. filterOptions comes from the first parsed file whose
     * filterOptions is non-null, in HashMap iteration order, which is not defined.
     */
    private Pair<List<CacheSnapshot>, FilterOptions> collectFileConfigs(Map<String, String> configPathMap) {
        ConfigResponse data;
        List<CacheSnapshot> cacheSnapshots = new ArrayList<>();
        FilterOptions filterOptions = null;
        if (!configPathMap.isEmpty()) {
            for (String key : configPathMap.keySet()) {
                data = ConfigResponse.fromJson(fileRepository.getFileContentDetail(FileUtils.getConfigFolder(),
                        getConfigFilePath(key)));

                if (data != null) {
                    data.configName = ConfigCollector.extractConfigName(key);
                    CacheSnapshot snapshot = data.toCacheSnapshot();
                    if (filterOptions == null) {
                        filterOptions = data.filterOptions;
                    }
                    if (snapshot != null) {
                        cacheSnapshots.add(snapshot);
                    }
                }
            }
        }
        return new Pair<>(cacheSnapshots, filterOptions);
    }

    //Builders
    private Http.Request buildPutRequest(Map<String, String> inMemoryHeaders, Http.HttpCb callback, boolean isUserConfig) {
        return new Http.Request("PUT")
                .url(configUrl(LeapCoreCache.apiKey))
                .enableLog(LeapCoreCache.isLogEnabled)
                .header(inMemoryHeaders)
                .body(buildRequestBody(isUserConfig))
                .setHttpCb(callback);
    }

    /**
     * Starts from the custom properties; if they can't be converted, the object stays null and is
     * created later when needed. A non-user request returns right after this, possibly null and
     * without device fields.
     */
    private JSONObject buildRequestBody(boolean isUserConfig) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JsonUtils.mapToJson(getCustomProperties());
        } catch (JSONException e) {
        }

        if (!isUserConfig)
            return jsonObject;

        String uniqueIdentifier = LeapCoreCache.leapUID;
        // The profile block is sent only when the client set the unique id, with the stored
        // last_updated_at as updatedAt.
        if (LeapSharedPref.getInstance().isUniqueIdSetByClient()) {
            if (jsonObject == null)
                jsonObject = new JSONObject();
            JSONObject userObject = new JSONObject();
            try {
                userObject.put("id", uniqueIdentifier);
                userObject.put("updatedAt", configStore.getLastUpdatedAt());
                jsonObject.put("wfxProfile", userObject);
            } catch (JSONException e) {

            }
        }

        try {
            if (jsonObject == null)
                jsonObject = new JSONObject();
            DeviceInfo deviceInfo = LeapCoreCache.deviceInfo;
            // putOpt skips null values, so missing device fields are left out rather than sent as
            // null; the SDK version is set with put whenever the body is built for user config.
            if (deviceInfo != null) {
                jsonObject.putOpt("wfx_appVersionCode", deviceInfo.appVersionCode);
                jsonObject.putOpt("wfx_appVersionName", deviceInfo.appVersionName);
                jsonObject.putOpt("wfx_deviceName", deviceInfo.device);
                jsonObject.putOpt("wfx_manufacturerName", deviceInfo.manufacturer);
                jsonObject.putOpt("wfx_osVersion", deviceInfo.osVersion);
                jsonObject.putOpt("wfx_device_model", deviceInfo.model);
            }
            jsonObject.put("wfx_sdkVersion", LeapCoreCache.sdkVersion);
        } catch (JSONException e) {

        }

        return jsonObject;
    }
}
