package is.leap.android.core;

import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.h0.Project;
import is.leap.android.core.data.model.h0.Targeting;
import is.leap.android.core.data.repository.ProjectDataRepository;
import is.leap.android.core.data.repository.SegmentationRepository;
import is.leap.android.core.data.repository.processor.ConfigCollector;
import is.leap.android.core.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * When LeapCoreCache.isWhatfixEnabled, loading waits for a segmentation fetch and acts in its
 * callback. Otherwise it goes straight to ProjectDataRepository.
 */
public class ConfigManager implements ConfigLoader {

    private final SegmentationRepository remoteSource;
    private final ProjectDataRepository configService;

    public ConfigManager(SegmentationRepository remoteSource, ProjectDataRepository configService) {
        this.remoteSource = remoteSource;
        this.configService = configService;
    }

    /***
     * Build a Map of the long properties names and values combining custom user
     * properties and timed properties
     *
     * @return a Map containing the long properties names and values
     */
    private Map<String, Long> buildLongProperties() {
        Map<String, Long> mergedMap = new HashMap<>();
        mergedMap.putAll(LeapCoreCache.customUsrLongProperties);
        // Timing properties are put last, so a name present in both maps takes the timing value.
        mergedMap.putAll(LeapCoreCache.timingProperties);
        return mergedMap;
    }

    private void dispatchProjectConfig(ProjectProps props, Targeting targeting, ProjectDataRepository.ProjectCallback callback) {
        // The session is saved before the project lookup, so it is stored even when the project is
        // not in the targeting.
        configService.saveSession(targeting);
        Project project = targeting.projects.get(props.getProjectID());
        if (project == null) {
            LeapLogger.logConfig("ConfigRepository: Client trying to use the project but the project is not part of segment config");
            return;
        }
        configService.loadProjectWithCallback(callback, props, project);
    }

    /***
     * Clean unused resources after a segmentation fetch succeed.
     * Resource folders whose names are not referenced by the new targeting are deleted.
     *
     * @param newTargeting the targeting fetched where we should compare for resources to be deleted
     */
    private void cleanUnusedResources(Targeting newTargeting) {
        Set<String> configNameKeys = collectResourceNames(newTargeting);
        // An empty name set returns early, so a targeting that references no configs never wipes
        // every resource folder.
        if (configNameKeys.isEmpty()) {
            return;
        }

        File[] resources = FileUtils.getResourcesFolderList();
        if (resources == null || resources.length == 0) {
            return;
        }
        for (File resource : resources) {
            // Only directories are deleted; plain files are kept even when their names are
            // unreferenced.
            if (!configNameKeys.contains(resource.getName()) && resource.isDirectory()) {
                FileUtils.deleteDirectory(resource);
            }
        }
    }

    /***
     * Checks if it is required to update the locally cached copy of the project,
     * then call {@link ProjectDataRepository#loadProjectWithOptions}
     */
    private void dispatchProjectUpdate(Targeting oldTargeting, Targeting newTargeting, ProjectProps newProps, ProjectDataRepository.ProjectCallback callback) {
        configService.saveSession(newTargeting);
        Project project = newTargeting.projects.get(newProps.getProjectID());
        if (project == null) {
            return;
        }
        // Stays null when there was no earlier targeting.
        Project oldProject = null;
        if (oldTargeting != null) {
            oldProject = oldTargeting.projects.get(newProps.getProjectID());
        }
        boolean projectUpdated = project.isUpdatedFrom(oldProject);
        configService.loadProjectWithOptions(callback, newProps, projectUpdated, project);
    }

    /**
     * Segments are filtered against the current properties before the session is cleared and
     * changes are computed, so both steps work on the filtered targeting.
     */
    private synchronized void processSegmentUpdate(Targeting oldTargeting, Targeting newTargeting, ProjectDataRepository.DoneListener done) {
        Map<String, Long> longProperties = buildLongProperties(); // long properties
        Map<String, String> strProperties = buildStringProperties(); // str properties
        newTargeting.removeInvalidSegments(longProperties, strProperties);
        configService.clearSession(newTargeting);
        Map<String, String> configChanges = newTargeting.getUpdatedSegments(oldTargeting, configService.getSettings(), longProperties, strProperties);
        configService.syncSettings(done, configChanges);
    }

    /***
     * Checks if all the configs of all segments assigned to the user are available locally and
     * only if so, then adds the given listener to be notified back when Leap SDK has
     * been started.
     */
    private void checkOfflineSegment(Targeting oldTargeting, ProjectDataRepository.DoneListener listener) {

        Map<String, Long> longProperties = buildLongProperties(); // long properties
        Map<String, String> strProperties = buildStringProperties(); // str properties
        oldTargeting.removeInvalidSegments(longProperties, strProperties);
        configService.clearSession(oldTargeting);
        // The targeting is compared with itself against the stored settings. Any non-empty change
        // set means some config is not available locally, so the cached settings are not loaded.
        boolean configChanged = !oldTargeting.getUpdatedSegments(oldTargeting, configService.getSettings(), longProperties, strProperties).isEmpty();
        if (configChanged) {
            LeapLogger.logConfig("Self hosted offline support: All configs not downloaded, can't start Leap");
            return;
        }
        configService.loadCachedSettings(listener);
    }

    /***
     * Build a Map of the string properties names and values combining custom user
     * properties and timed properties
     *
     * @return a Map containing the string properties names and values
     */
    private Map<String, String> buildStringProperties() {
        Map<String, String> mergedMap = new HashMap<>();
        mergedMap.putAll(LeapCoreCache.customUsrStrProperties);
        // Stored string properties are put last and override custom user values with the same
        // name.
        mergedMap.putAll(LeapCoreCache.stringProperties);
        return mergedMap;
    }

    /***
     * Collects the config names referenced by the given targeting
     *
     * @return all config names of the segment and project entries
     */
    private static Set<String> collectResourceNames(Targeting targeting) {
        Set<String> set = new HashSet<>();

        Map<String, String> segmentConfigs = targeting.segmentLastUpdated;
        // Null or empty maps are skipped. Keys from both maps go into one set, so a config named
        // by both a segment and a project appears once.
        if (segmentConfigs != null && !segmentConfigs.keySet().isEmpty()) {
            for (String key : segmentConfigs.keySet()) {
                set.add(ConfigCollector.extractConfigName(key));
            }
        }

        Map<String, String> projectConfigs = targeting.projectLastUpdated;
        if (projectConfigs != null && !projectConfigs.keySet().isEmpty()) {
            for (String key : projectConfigs.keySet()) {
                set.add(ConfigCollector.extractConfigName(key));
            }
        }

        return set;
    }

    @Override
    public void loadProject(final String segmentationKey, final ProjectProps props, final ProjectDataRepository.ProjectCallback callback, final ProjectDataRepository.DoneListener done) {
        if (LeapCoreCache.isWhatfixEnabled) {
            SegmentationRepository.SegmentationCallback segmentationCallback = new SegmentationRepository.SegmentationCallback() {
                @Override
                public void onLocalLoaded(Targeting targeting) {
                    dispatchProjectConfig(props, targeting, callback);
                }

                @Override
                public void onError() {
                }

                @Override
                public void onLoaded(Targeting oldTargeting, Targeting newTargeting) {
                    dispatchProjectUpdate(oldTargeting, newTargeting, props, callback);
                }
            };

            remoteSource.fetchSegmentation(segmentationKey, segmentationCallback);
            return;
        }

        configService.loadProject(callback, props);
    }

    @Override
    public synchronized void loadConfig(final String segmentationKey, final ProjectDataRepository.StateListener stateListener, final ProjectDataRepository.DoneListener done) {

        if (LeapCoreCache.isWhatfixEnabled) {

            SegmentationRepository.SegmentationCallback segmentationCallback = new SegmentationRepository.SegmentationCallback() {

                @Override
                public void onLocalLoaded(Targeting targeting) {
                    checkOfflineSegment(targeting, done);
                }

                @Override
                public void onLoaded(Targeting oldTargeting, Targeting newTargeting) {
                    // Runs before cleanUnusedResources, so the cleanup sees newTargeting after
                    // removeInvalidSegments has been applied to it.
                    processSegmentUpdate(oldTargeting, newTargeting, done);
                    cleanUnusedResources(newTargeting);
                }

                @Override
                public void onError() {
                }
            };
            remoteSource.fetchSegmentation(segmentationKey, segmentationCallback);
            return;
        }
        // Without segmentation the repository's fetchConfig fetches the config and reports
        // to the state listener; done serves only the self-hosted offline start above.
        configService.fetchConfig(stateListener);
    }
}
