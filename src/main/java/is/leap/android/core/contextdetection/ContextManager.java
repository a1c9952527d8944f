/*
 * Acts as the central hub between app lifecycle callbacks, config loading and the in-app guidance
 * UI. It builds the discovery, flow, page, stage and assist managers and hands them to one
 * ContextDetector, so detection and this class act on the same state. Config callbacks fill
 * managers from the static LeapCoreCache and then start detection. Activity, action and flow
 * callbacks stop, reset or re-trigger the detector and report analytics through eventReporter.
 * LeapCoreCache.configLoaded gates work: resume, stop and orientation handling only touch
 * detection once a config has been applied, and onDetectionReset clears that flag again.
 */
package is.leap.android.core.contextdetection;

import android.app.Activity;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.Nullable;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.ConfigLoader;
import is.leap.android.core.ConfigManager;
import is.leap.android.core.analytics.AnalyticsTracker;
import is.leap.android.core.analytics.EventMapper;
import is.leap.android.core.f.g.CrashHandler;
import is.leap.android.core.contextdetection.detector.ContextDetector;
import is.leap.android.core.contextdetection.detector.EventTracker;
import is.leap.android.core.contract.UIContextContract;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.Flow;
import is.leap.android.core.data.model.Instruction;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.model.g0.FilterOptions;
import is.leap.android.core.data.model.ProjectEntry;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.SoundInfo;
import is.leap.android.core.data.model.Stage;
import is.leap.android.core.data.model.WebContentAction;
import is.leap.android.core.data.repository.ConfigStore;
import is.leap.android.core.data.repository.ProjectDataRepository;
import is.leap.android.core.data.repository.SegmentationRepository;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.CreatorUtils;
import is.leap.android.core.util.FileUtils;
import is.leap.android.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as the callback for the detector, the repository, the config loader, the
 * crash handler and the UI. Each callback either forwards to a sub-manager, stops or restarts
 * detection, or sends an analytics event.
 */
public class ContextManager implements UIContextContract.UIListener, ContextDetectionListener, StageSource,
        CrashHandler.CrashListener, EventTracker, ProjectDataRepository.StateListener,
        ProjectDataRepository.ProjectCallback, ProjectDataRepository.OfflineConfigListener,
        ProjectEventTracker, ProjectDataRepository.DoneListener {
    /**
     * mainThread() is used to post attach, resume and orientation work; bgThread() is handed to
     * the analytics tracker.
     */
    private final AppExecutors executors;
    /**
     * Null-checked before a config load is started, and told about logout last in onLogout.
     */
    private final ProjectDataRepository repository;
    /**
     * Wall-clock milliseconds of the last resume, -1 before any resume; read by onActivityStopped
     * to add up time spent.
     */
    private long lastResumeTime = -1;

    private final DiscoveryManager discoveryManager;
    private final FlowSession flowSession;
    private final PageManager pageManager;
    private final StageManager stageManager;
    private final AssistManager assistManager;
    /**
     * Every analytics call in this class goes through this tracker, which runs on the background
     * executor.
     */
    private final ContextEventReporter eventReporter;
    private final ContextDetector contextDetector;
    private final ProjectEndHandler projectEndHandler;
    /**
     * Loads either one project or the full config, with this instance passed as both result
     * callbacks.
     */
    private final ConfigLoader configFetcher;
    /**
     * Set once project props are updated; while set, a stop saves the session pause time.
     * onDetectionReset clears it.
     */
    private boolean configFetchRequested = false;
    /**
     * Null until setListener runs; the same object is also given to contextDetector.
     */
    private UIContextContract.ContextListener listener;
    /**
     * Starts true and becomes false on an API key mismatch in verifyApiKeyFromCreator; after that
     * onStart returns early, and nothing in this class sets it back.
     */
    private boolean apiKeyValid = true;

    /**
     * Creation order matters: stageManager needs pageManager, and the detector takes every
     * manager, so they must all exist before it is built.
     */
    public ContextManager(AppExecutors executors, ProjectDataRepository repository,
                          SegmentationRepository segmentationRepository,
                          ConfigStore configStore) {

        this.executors = executors;
        this.repository = repository;

        discoveryManager = new DiscoveryManager(this, configStore);
        flowSession = new FlowSession();
        pageManager = new PageManager(this);
        stageManager = new StageManager(pageManager);
        assistManager = new AssistManager(this, configStore);
        eventReporter = new AnalyticsTracker(executors.bgThread());
        contextDetector = new ContextDetector(executors, discoveryManager, flowSession,
                pageManager, stageManager, assistManager, this);
        // Shares discoveryManager and flowSession with the detector, so disabling a project acts on the
        // same state that detection reads.
        projectEndHandler = new ProjectEndHandler(discoveryManager, flowSession, configStore);

        // Crash Handling
        new CrashHandler(this);

        // The config loader gets the segmentation repository and the project repository. Its
        // results come back through the ProjectCallback and StateListener methods below.
        configFetcher = new ConfigManager(segmentationRepository, repository);
    }

    /**
     * Nothing is reported for a null instruction; otherwise the current assist name and the
     * instruction's uniqueId are sent with the given param.
     */
    private void sendInstructionEvent(@Nullable ProjectParam activeParam, @Nullable Instruction instruction) {
        if (null == instruction)
            return;

        eventReporter.trackAssistVisible(activeParam, LeapCoreCache.getAudioLocale(),
                assistManager.getCurrentAssistName(), instruction.uniqueId);
    }

    /**
     * Splits parent and flow data. In a sub-flow, activeParam supplies the parent's name,
     * deployment name and id, and the flow's own param is looked up with the flow key used as a
     * deployment id. Otherwise the three parent fields stay null and activeParam itself is the
     * flow param.
     */
    private void sendFlowEvent(@Nullable ProjectParam activeParam, @Nullable String result,
                               @Nullable String value) {

        final String projectId;
        final String deploymentName;
        final String projectName;
        final ProjectParam flowParam;
        final String flowId = flowSession.getFlowKey();

        // Same branching as in onSuccessStage and the "flow" case of onInstructionVisible; a
        // change to one should be mirrored in the others.
        if (discoveryManager.isSubFlow()) {
            projectName = activeParam.projectName;
            deploymentName = activeParam.deploymentName;
            projectId = activeParam.projectId;
            flowParam = LeapCoreCache.getProjectParamByDeploymentId(flowId);
        } else {
            projectId = null;
            projectName = null;
            deploymentName = null;
            flowParam = activeParam;
        }

        eventReporter.trackFlowAction(projectName, deploymentName, projectId, flowParam,
                pageManager.getCurrentPageName(), stageManager.getCurrentStageName(),
                LeapCoreCache.getAudioLocale(), result, value, flowSession.getSelectedFlowName(), flowId);
    }

    /**
     * Callers pass parent and flow values they have already resolved; a null instruction sends
     * nothing.
     */
    private void sendInstructionTrackingEvent(@Nullable String projectName,
                                              @Nullable String deploymentName,
                                              @Nullable String projectId,
                                              @Nullable ProjectParam activeParam,
                                              @Nullable Instruction instruction,
                                              @Nullable String selectedFlowName,
                                              @Nullable String flowId) {
        if (null == instruction)
            return;

        eventReporter.trackFlowInstructionVisible(projectName, deploymentName, projectId, activeParam,
                LeapCoreCache.getAudioLocale(), pageManager.getCurrentPageName(),
                stageManager.getCurrentStageName(), instruction.uniqueId, selectedFlowName, flowId);
    }

    private void sendDiscoveryInstructionEvent(@Nullable ProjectParam active, @Nullable Instruction instruction) {
        if (null == instruction) {
            return;
        }

        // Only the instruction's uniqueId and the audio locale go with the discovery param.
        eventReporter.trackDiscoveryVisible(active, LeapCoreCache.getAudioLocale(), instruction.uniqueId);
    }

    /**
     * Acts only when the props say the client asked for a sub-flow start. The discovery is found
     * through the project id's index, gets the sub-flow project entry attached, and supplies its
     * locale codes. It then becomes the current discovery and the listener is told, so setListener
     * must have run before this.
     */
    private void startSubFlowIfRequested(@Nullable ProjectProps projectProps) {
        if (null != projectProps && projectProps.startSubFlowProjectCalledByClient()) {
            final String projectId = projectProps.getProjectID();

            // This static flag is set before the lookups, so it is set even when no discovery is
            // found.
            LeapCoreCache.isAutoSubFlowStartCalled = true;

            final int discoveryId = LeapCoreCache.getDiscoveryIndex(projectId);
            final LeapFlowDiscovery leapFlowDiscovery = LeapCoreCache.getDiscoveryById(discoveryId);
            final ProjectEntry projectEntry = LeapCoreCache.getFlowProjectById(projectProps.getSubFlowProjectID());

            if (null != leapFlowDiscovery) {
                leapFlowDiscovery.setSubFlowProject(projectEntry);
                LeapCoreCache.setLanguageFromList(leapFlowDiscovery.localeCodes);
            }

            // With no discovery found, null is still set as current and passed to the listener.
            discoveryManager.setCurrentDiscovery(leapFlowDiscovery);
            listener.onSubFlowAutoStart(leapFlowDiscovery);
        }
    }

    private void startDetection(@Nullable Activity activity) {
        contextDetector.detect(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Posting runs attach on a later turn of the main thread rather than inside this lifecycle
        // callback.
        executors.mainThread().post(() -> contextDetector.attach(activity, true));
    }

    public void setListener(UIContextContract.ContextListener listener) {
        this.listener = listener;
        // Keeps the detector's listener in step with this class's, so both report to the same UI.
        contextDetector.setListener(listener);
    }

    /**
     * Returns at once while Leap is disabled. The project reset runs before assists and
     * discoveries are refilled, so the refreshed lists start from the reset state. configLoaded is
     * then set, which enables the resume, stop and orientation paths.
     */
    @Override
    public void onProjectLoaded(@Nullable ProjectProps projectProps) {
        if (!LeapCoreCache.isLeapEnabled)
            return;

        LeapLogger.logConfig("ContextManager onConfigFetched");
        resetProjectIfRequested(projectProps);

        if (!LeapCoreCache.configLoaded)
            LeapCoreCache.configLoaded = true;

        assistManager.updateAssists(LeapCoreCache.contextList);
        discoveryManager.updateDiscoveries(LeapCoreCache.flowDiscoveries);

        if (null != listener)
            listener.onConfigFetched(LeapCoreCache.soundsMap, LeapCoreCache.pageNameMap,
                    LeapCoreCache.contextMap, new ArrayList<>(LeapCoreCache.languages),
                    LeapCoreCache.iconSettingMap, getFlowKeys());

        startSubFlowIfRequested(projectProps);
        // Runs after startSubFlowIfRequested, which may already have applied a discovery's own
        // locale list.
        LeapCoreCache.setLanguageFromList(LeapCoreCache.configLocaleCodes);

        // Detection is not started in preview mode, nor when the client asked for a sub-flow,
        // since that path goes through listener.onSubFlowAutoStart instead. A null current
        // activity also skips detection.
        if (!LeapCoreCache.isPreviewModeON
                && (null == projectProps || !projectProps.startSubFlowProjectCalledByClient())) {
            final Activity current = LeapCoreInternal.getCurrentActivity();
            if (null == current)
                return;
            startDetection(current);
        }
    }

    @Override
    public void report(String message) {
        // The discovery's param wins and the assist's param is the fallback; if both are null, the
        // report is sent with a null param.
        ProjectParam param = discoveryManager.getActiveParam();

        if (null == param)
            param = assistManager.getActiveParam();

        eventReporter.sendReport(param, message, LeapCoreCache.apiKey,
                LeapCoreCache.leapUID, LeapCoreCache.leapSessionId,
                LeapCoreCache.sdkVersion, LeapCoreCache.deviceInfo);
    }

    /**
     * An "anchorClick" result is consumed here: it is forwarded to onAnchorClick only when the
     * instruction's assistInfo is a highlight type per EventMapper, and the method returns either
     * way. The listed dismiss results record a "close" action for "assist" or "flow"; any other
     * result or type sends nothing.
     */
    public void handleActionClick(String type, @Nullable Instruction instruction, @Nullable ProjectParam activeParam, String result) {

        if ("anchorClick".equals(result) && null != instruction) {
            if (null != instruction.assistInfo
                    && EventMapper.isHighlightType(instruction.assistInfo.type,
                    instruction.assistInfo.highlightAnchor,
                    instruction.assistInfo.isDismissibleOnAnchorClick()))
                onAnchorClick(type);

            return;
        }

        // This guard also keeps a null result out of the string switch, which would throw.
        if (StringUtils.isNullOrEmpty(result))
            return;

        switch (result) {
            case "outsideAnchorClick":
            case "optOutClick":
            case "outsideClick":
            case "crossClick":
            case "swipeToDismiss":
                if ("assist".equals(type)) {
                    eventReporter.trackAssistAction(activeParam, LeapCoreCache.getAudioLocale(),
                            "close", null);
                } else if ("flow".equals(type)) {
                    sendFlowEvent(activeParam, "close", null);
                }
                break;
        }

    }

    @Override
    public void trackProjectEvent(String instructionName, @Nullable ProjectParam activeParam) {
        eventReporter.trackProjectEvent(activeParam, LeapCoreCache.getAudioLocale(), instructionName);
    }

    @Override
    public void onSdkInitialised(String apiKey, String leapUid, String sessionId) {
        // The session id is set first, then events cached before initialisation are flushed with
        // the given key and uid.
        eventReporter.setSessionId(sessionId);
        LeapLogger.logAnalytics("Flushing cached events after SDK is initialised");
        eventReporter.flushCachedEvents(apiKey, leapUid);
    }

    @Override
    public void onStateChanged(boolean fromCache) {
        // Detection stops and the prefetch status maps are cleared in every case.
        contextDetector.stop();

        // remove all previous prefetched files/contexts
        LeapCoreCache.fileDownloadStatusMap.clear();
        LeapCoreCache.contextAliasDownloadStatus.clear();

        // A state restored from cache stops here, so detection stays stopped and no "configUpdate"
        // event is sent.
        if (fromCache)
            return;

        if (null != listener)
            listener.onLeapContextEvent("configUpdate");

        restartDetection();
    }

    @Override
    public boolean isFlowActive() {
        // In a sub-flow the session's param is checked, otherwise the discovery's active param.
        // The result is true only when that param's projectType is "STATIC_FLOW".
        ProjectParam param = discoveryManager.isSubFlow() ? flowSession.getProjectParam() :
                discoveryManager.getActiveParam();

        return null != param && "STATIC_FLOW".equals(param.projectType);
    }

    @Override
    public void onSuccessStage() {
        // Order matters here: the listener is notified, success is tracked, the discovery
        // completes, and detection restarts. Only then are the flow session cleared and the pages
        // refreshed.
        LeapLogger.logLeapContext("ContextManager onFlowCompleted");

        if (null != listener)
            listener.onLeapContextEvent("onSuccess");

        final String projectId;
        final String deploymentName;
        final String projectName;

        final ProjectParam activeParam = discoveryManager.getActiveParam();

        final String flowId = flowSession.getFlowKey();
        final ProjectParam flowParam;
        if (discoveryManager.isSubFlow()) {
            projectName = activeParam.projectName;
            deploymentName = activeParam.deploymentName;
            projectId = activeParam.projectId;
            flowParam = LeapCoreCache.getProjectParamByDeploymentId(flowId);
        } else {
            projectId = null;
            projectName = null;
            deploymentName = null;
            flowParam = activeParam;
        }

        // Tracked before discoveryManager.onFlowCompleted, so the event still carries the active param.
        // The session is cleared only after detection restarts.
        eventReporter.trackFlowSuccess(projectName, deploymentName, projectId, flowParam,
                LeapCoreCache.getAudioLocale(), flowSession.getSelectedFlowName(), flowId);

        discoveryManager.onFlowCompleted();
        restartDetection();

        flowSession.onFlowCompleted();
        pageManager.refresh();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // lastResumeTime is in milliseconds, set by onActivityResume and moved on to now here, so a
        // second stop without a resume between counts only from this one. Integer division turns
        // the span into whole seconds: 90500 ms adds 90.
        long timeSpent = System.currentTimeMillis() - lastResumeTime;
        lastResumeTime += timeSpent;
        LeapCoreCache.addTotalTimeSpent(timeSpent / 1000);

        // The pause time is saved only after onProjectPropsUpdated has requested a config in this
        // session.
        if (configFetchRequested)
            LeapCoreCache.saveSessionPauseTime();

        // Before a config is loaded, only the time tracking above runs.
        if (!LeapCoreCache.configLoaded)
            return;

        contextDetector.stop();

        LeapLogger.log("ContextManager onActivityPause");

        LeapLogger.logAnalytics("Flushing pending events in queue because of onActivityPause()");

        eventReporter.flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);

        // The stage is paused unless the listener reports that a discovery is in progress; with no
        // listener, it is always paused.
        if (null == listener || !listener.isInDiscovery())
            stageManager.pause();

        // Recorded views are dropped so the next resume starts detection from scratch.
        if (null != LeapCoreCache.viewRecords)
            LeapCoreCache.viewRecords.clear();

        if (null != listener) listener.onActivityPause();
    }

    @Override
    public void onProjectChanged(ProjectProps projectProps) {
        // Unlike onProjectLoaded, detection restarts here even when the client asked for a
        // sub-flow start.
        resetProjectIfRequested(projectProps);
        startSubFlowIfRequested(projectProps);

        if (null != listener)
            listener.onLeapContextEvent("reset");

        restartDetection();
    }

    /**
     * Only props flagged for reset act. The project id is resolved both as a discovery and as an
     * assist, with -1 meaning not found, so one id can reset both. A found discovery needs
     * setListener to have run, because the listener's past user experience is cleared before the
     * discovery is reset.
     */
    private void resetProjectIfRequested(@Nullable ProjectProps props) {
        if (props != null && props.isResetProject()) {
            String projectId = props.getProjectID();

            int discoveryId = LeapCoreCache.getDiscoveryIndex(projectId);
            if (discoveryId != -1) {
                listener.resetPastUserExpForProject(discoveryId);
                discoveryManager.resetDiscovery(discoveryId);
            }

            int projectIndex = LeapCoreCache.getAssistIdFromKey(projectId);
            if (projectIndex != -1) {
                assistManager.resetAssist(projectIndex);
            }
        }
    }

    @Override
    public void onProjectError(String key) {
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();
        // A null or empty key, or a missing shared preference store, leaves stored config
        // untouched; otherwise both the project config and its response headers are removed for
        // that key.
        if (StringUtils.isNotNullAndNotEmpty(key)) {
            LeapLogger.logConfig("Deleting leap config, for: " + key);
            if (null != sharedPref) {
                sharedPref.clearProjectIdConfig(key);
                sharedPref.clearProjectConfigResponseHeaders(key);
            }
        }
    }

    @Override
    public Stage getStageByUniqueId(String uniqueID) {
        // Stages are served only while a static flow is active (see isFlowActive); otherwise null.
        if (!isFlowActive())
            return null;

        return flowSession.getStageByUniqueId(uniqueID);
    }

    @Override
    public void onDone() { // onDone selfHostedConfig
        LeapLogger.logConfig("ContextManager onSelfHostedConfigFetched");
        // A self-hosted config finishing runs the same start path as a fetched config.
        onStart();
    }

    @Override
    public void onProjectPropsUpdated(ProjectProps projectProps) {
        // The flag is set before the repository check, so pause times are saved even if no load is
        // started.
        this.configFetchRequested = true;

        if (null == repository)
            return;

        final String projectId = null == projectProps ? null : projectProps.getProjectID();

        // Props with a project id load only that project; null props or a null id load the whole
        // config.
        if (projectId != null)
            configFetcher.loadProject(LeapCoreCache.whatfixId, projectProps, this, this);
        else
            configFetcher.loadConfig(LeapCoreCache.whatfixId, this, this);
    }

    @Nullable
    @Override
    public Stage getFirstStage() {
        // Null unless a static flow is active, same rule as getStageByUniqueId.
        if (!isFlowActive())
            return null;

        return flowSession.getFirstStage();
    }

    private void restartDetection() {
        // Reset comes before trigger so detection re-evaluates from a clean state instead of
        // resuming the previous one.
        contextDetector.reset();
        contextDetector.triggerDetection();
    }

    @Override
    public void onAnchorClick(@Nullable String type) {
        // Assist clicks use the assist manager's param; flow clicks use the discovery's param
        // through sendFlowEvent. Other types send nothing.
        if ("assist".equals(type)) {
            eventReporter.trackAssistAction(assistManager.getActiveParam(), LeapCoreCache.getAudioLocale(),
                    "anchor_click", null);
        } else if ("flow".equals(type)) {
            sendFlowEvent(discoveryManager.getActiveParam(), "anchor_click", null);
        }
    }

    @Override
    public void onStartDetection() {
        // Cached events are flushed only once both the API key and the Leap user id are non-empty.
        if (!StringUtils.isNullOrEmpty(LeapCoreCache.apiKey) && !StringUtils.isNullOrEmpty(LeapCoreCache.leapUID))
            eventReporter.flushCachedEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
    }

    @Override
    public void onStopDetection() {
        final ProjectParam param = discoveryManager.getActiveParam();
        // Same param choice as report: the discovery's first, the assist's as fallback.
        eventReporter.trackDetectionStopped(null != param ? param : assistManager.getActiveParam(),
                LeapCoreCache.apiKey, LeapCoreCache.leapUID);
    }

    @Override
    public void onComplete() {
        // Same steps as the non-cache path of onStateChanged.
        contextDetector.stop();

        // remove all previous prefetched files/contexts
        LeapCoreCache.fileDownloadStatusMap.clear();
        LeapCoreCache.contextAliasDownloadStatus.clear();

        if (null != listener) {
            listener.onLeapContextEvent("configUpdate");
        }

        restartDetection();
    }

    @Override
    public void onDetectionReset() {
        // Clearing both flags makes resume, stop and orientation skip detection and pause-time
        // saving until a config loads again.
        LeapCoreCache.configLoaded = false;
        this.configFetchRequested = false;

        contextDetector.stop();
        // clear() is used here instead of reset() before the new detection is triggered.
        contextDetector.clear();
        contextDetector.triggerDetection();
    }

    @Override
    public void onStart() {
        // Mirrors onProjectLoaded without the project reset or sub-flow start, and also stops when
        // the API key failed verification.
        if (!LeapCoreCache.isLeapEnabled || !apiKeyValid)
            return;

        LeapLogger.logConfig("ContextManager onConfigFetched");

        if (!LeapCoreCache.configLoaded)
            LeapCoreCache.configLoaded = true;

        assistManager.updateAssists(LeapCoreCache.contextList);
        discoveryManager.updateDiscoveries(LeapCoreCache.flowDiscoveries);

        if (null != listener)
            listener.onConfigFetched(LeapCoreCache.soundsMap, LeapCoreCache.pageNameMap,
                    LeapCoreCache.contextMap, new ArrayList<>(LeapCoreCache.languages),
                    LeapCoreCache.iconSettingMap, getFlowKeys());

        LeapCoreCache.setLanguageFromList(LeapCoreCache.configLocaleCodes);

        // Outside preview mode, detection starts on the current activity if there is one.
        if (!LeapCoreCache.isPreviewModeON) {
            final Activity current = LeapCoreInternal.getCurrentActivity();

            if (null == current)
                return;

            startDetection(current);
        }
    }

    @Override
    public void onStop() {
        // Clears the whole stored config and its response headers, unlike onProjectError, which
        // clears one project's.
        LeapSharedPref sharedPref = LeapCoreInternal.getSharedPref();

        LeapLogger.logConfig("Deleting leap config");

        if (null != sharedPref) {
            sharedPref.clearLeapConfig();
            sharedPref.clearConfigResponseHeaders();
        }
    }

    @Override
    public void enableLogsFromCreator(boolean isEnabled) {
        LeapCoreCache.isDebugEnabled = isEnabled;
    }

    public void resetContext() {
        // Detection stops and resets but is not restarted here; restarting is left to the caller
        // or a later lifecycle event.
        contextDetector.stop();
        contextDetector.reset();

        if (null == listener)
            return;

        listener.onLeapContextEvent("reset");
    }

    @Override
    public void onAction(@Nullable String event, @Nullable Object value) {
        // Events drive the detector. Language-change clicks dismiss the UI and stop detection, and
        // a language picked from settings restarts it on the current activity.
        // "disableAssistantVisible" with value true dismisses and stops, and any other value
        // resets and restarts. Unknown events are ignored.
        if ("disableAssistantClickEvent".equals(event)) {
            contextDetector.dismissUi();
        } else if ("changeLangClickedEvent".equals(event)) {
            contextDetector.dismissUi();
            contextDetector.stop();
        } else if ("langSelectedFromSettingEvent".equals(event)) {
            contextDetector.setLanguageChanged(true);
            startDetection(LeapCoreInternal.getCurrentActivity());
        } else if ("langOptionDismissed".equals(event)) {
            // The value is treated as a String naming where the language menu was opened from.
            handleFlowMenuOption((String) value);
        } else if ("disableAssistantVisible".equals(event) && (Boolean) value) {
            contextDetector.dismissUi();
            contextDetector.stop();
        } else if ("disableAssistantVisible".equals(event)) {
            contextDetector.reset();
            startDetection(LeapCoreInternal.getCurrentActivity());
        }
    }

    private void handleFlowMenuOption(@Nullable String source) {
        // Only the flow menu and icon options reset the detector first; every source leads to
        // detection starting again.
        if ("fromFlowMenu".equals(source) || "fromIconOptions".equals(source)) {
            contextDetector.reset();
        }

        startDetection(LeapCoreInternal.getCurrentActivity());
    }

    @Override
    public void onActionTaken(@Nullable String type, @Nullable Pair<String, String> callback) {
        // An empty or null type is ignored, as is any type other than the three handled below.
        if (StringUtils.isNullOrEmpty(type)) {
            return;
        }

        // For "assist" and "flow", the callback's first and second values are reported, or null
        // without a callback. "discovery" does not read it.
        switch (type) {
            case "assist":
                eventReporter.trackAssistAction(assistManager.getActiveParam(), LeapCoreCache.getAudioLocale(),
                        null == callback ? null : callback.first, null == callback ? null : callback.second);
                assistManager.onActionTaken();
                break;
            case "flow":
                sendFlowEvent(discoveryManager.getActiveParam(), null == callback ? null : callback.first,
                        null == callback ? null : callback.second);
                stageManager.onActionTaken();
                break;
            case "discovery":
                discoveryManager.onDiscoveryInteraction();
                break;
        }
    }

    /**
     * The discovery manager's auto-start URLs are what the listener receives as the last argument
     * of onConfigFetched.
     */
    private @Nullable Set<String> getFlowKeys() {
        return discoveryManager.getAutoStartUrls();
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Screen size and resume time are recorded at once; listener and detection work run on the
        // posted task.
        LeapCoreCache.setScreenSize(AppUtils.getScreenInfo(activity));
        lastResumeTime = System.currentTimeMillis();

        LeapLogger.log("ContextManager onActivityResume");

        executors.mainThread().post(() -> {

            if (null != listener)
                listener.onActivityResume(activity);

            // configLoaded is read when the posted task runs, not when the resume arrived.
            if (!LeapCoreCache.configLoaded)
                return;

            contextDetector.reset();
            startDetection(activity);
        });

    }

    @Override
    public void onAssistActionTaken(String option, Instruction instruction, String result) {
        // "flow" uses the discovery's param and advances the stage; any other option is treated as
        // an assist.
        if ("flow".equals(option)) {
            handleActionClick(option, instruction, discoveryManager.getActiveParam(), result);
            stageManager.onActionTaken();
            // The stage is done: the next one is detected.
            contextDetector.triggerDetection();
        } else {
            handleActionClick(option, instruction, assistManager.getActiveParam(), result);
            assistManager.onActionTaken();
        }
    }

    @Override
    public void onAutoFlowStart() {
        // The discovery is marked shown before the flow start is tracked.
        discoveryManager.markDiscoveryShown();
        eventReporter.trackFlowStart(discoveryManager.getActiveParam(), LeapCoreCache.getAudioLocale());
    }

    @Override
    public void onDiscoveryOptOut() {
        // The opt-out is tracked with the active param read before optOut runs.
        eventReporter.trackDiscoveryOptOut(discoveryManager.getActiveParam(), LeapCoreCache.getAudioLocale());
        discoveryManager.optOut();
        eventReporter.onDiscoveryOptedOut();
    }

    @Override
    public void onEndFlow(String type, WebContentAction contentObject) {
        // The discovery's flow is ended first, so the end event reads the active param after
        // onEndFlow.
        discoveryManager.onEndFlow();

        LeapLogger.logLeapContext("ContextManager onEndFlowFromAUI");

        // contentObject must be non-null; the pair it yields may be null, and then action and
        // value are sent as null.
        Pair<String, String> option = contentObject.getActionEventAndValuePair();
        eventReporter.trackFlowEnd(discoveryManager.getActiveParam(), LeapCoreCache.getAudioLocale(),
                pageManager.getCurrentPageName(), stageManager.getCurrentStageName(),
                null == option ? null : option.first,
                null == option ? null : option.second);

        // The same pair is reported again through onActionTaken under the given type, before
        // detection restarts.
        onActionTaken(type, option);
        restartDetection();
    }

    @Override
    public void onFlowSelectedFromMenu(String projectID) {
        // Without a current discovery nothing happens, not even the flow start event.
        final LeapFlowDiscovery discovery = discoveryManager.getCurrentDiscovery();
        String flowName;

        if (null == discovery)
            return;

        flowName = discovery.getFlowName();

        LeapLogger.logLeapContext("Starting Sub Flow called by client : " +
                flowName + " : with Project ID: " + projectID);
        eventReporter.trackFlowStart(discoveryManager.getActiveParam(), LeapCoreCache.getAudioLocale());
        onFlowSelectedFromMenu(projectID, flowName);
        // The initialized flag is set after the flow has been set up and before detection starts.
        LeapCoreCache.isInitialized = true;
        startDetection(LeapCoreInternal.getCurrentActivity());
    }

    @Override
    public void onFlowSelectedFromMenu(String projectId, String flowName) {
        // The project id is the key for the flow group; an unknown id changes nothing.
        final Flow leapFlow = LeapCoreCache.getFlowGroupByKey(projectId);
        ProjectParam activeParam, flowParam;

        if (null == leapFlow)
            return;

        LeapLogger.logLeapContext("Flow selected from Menu : " + flowName + " : with Project ID: " + projectId);

        activeParam = discoveryManager.getActiveParam();

        final String audioLocale = LeapCoreCache.getAudioLocale();
        eventReporter.trackFlowSelected(activeParam, audioLocale, flowName, projectId);

        // The same project id is used as a deployment id to find the sub-flow's param. The
        // sub-flow events carry the parent's project and deployment names, so an active discovery
        // param must exist.
        flowParam = LeapCoreCache.getProjectParamByDeploymentId(projectId);

        eventReporter.trackSubFlowSelected(flowParam, audioLocale, activeParam.projectName, activeParam.deploymentName);
        eventReporter.trackSubFlowStart(flowParam, audioLocale, activeParam.projectName, activeParam.deploymentName);

        // Page and stage state are wiped and the detector is told of the selection before the
        // session starts the new flow. The pages are refreshed only after the session has the new
        // flow.
        pageManager.reset();
        pageManager.clear();
        contextDetector.onFlowSelected();

        stageManager.reset();

        flowSession.startFlow(leapFlow, flowName, projectId);
        pageManager.refresh();

    }

    @Override
    public void onFlowStarted(int flowId) {
        // flowId is used as the key to look up the flow. Nothing happens if none matches.
        final Flow leapFlow = LeapCoreCache.getFlowGroupById(flowId);

        if (null == leapFlow)
            return;

        LeapLogger.logLeapContext("Flow started : " + flowId);
        eventReporter.trackFlowStarted(discoveryManager.getActiveParam(), LeapCoreCache.getAudioLocale());

        // Unlike the menu path, the page manager is reset but not cleared, and the session gets no
        // flow name or project id.
        pageManager.reset();
        stageManager.reset();

        flowSession.startFlow(leapFlow, null, null);
        pageManager.refresh();
        startDetection(LeapCoreInternal.getCurrentActivity());
    }

    @Override
    public void onFlowStopFromIcon() {
        // Same as onEndFlow but with no action or value: the end event carries nulls and no action
        // event follows.
        discoveryManager.onEndFlow();

        LeapLogger.logLeapContext("ContextManager onFlowStopFromIcon");

        eventReporter.trackFlowEnd(discoveryManager.getActiveParam(), LeapCoreCache.getAudioLocale(),
                pageManager.getCurrentPageName(), stageManager.getCurrentStageName(), null, null);

        restartDetection();
    }

    @Override
    public void onInstructionComplete(String type) {
        // Any type other than "flow", including null, completes an assist instruction.
        if ("flow".equals(type))
            stageManager.onInstructionComplete();
        else
            assistManager.onInstructionComplete();
    }

    @Override
    public void onInstructionVisible(@Nullable String type, @Nullable Instruction instruction) {
        if (StringUtils.isNullOrEmpty(type))
            return;

        switch (type) {
            case "assist":
                sendInstructionEvent(assistManager.getActiveParam(), instruction);
                break;
            case "flow": {
                final String projectId;
                final String deploymentName;
                final String projectName;
                final ProjectParam param = discoveryManager.getActiveParam();
                final String flowId = flowSession.getFlowKey();
                final ProjectParam flowParam;

                if (discoveryManager.isSubFlow()) {
                    projectName = param.projectName;
                    deploymentName = param.deploymentName;
                    projectId = param.projectId;
                    flowParam = LeapCoreCache.getProjectParamByDeploymentId(flowId);
                } else {
                    projectId = null;
                    projectName = null;
                    deploymentName = null;
                    flowParam = param;
                }

                sendInstructionTrackingEvent(projectName, deploymentName, projectId,
                        flowParam, instruction, flowSession.getSelectedFlowName(), flowId);
                break;
            }
            case "discovery":
                sendDiscoveryInstructionEvent(discoveryManager.getActiveParam(), instruction);
                // A visible discovery instruction also counts as an interaction with that
                // discovery.
                discoveryManager.onDiscoveryInteraction();
                break;
        }
    }

    @Override
    public void onLanguageSelected(String langCode, @Nullable String langName) {
        // langName may be null; the code is always sent.
        eventReporter.trackLanguageSelected(discoveryManager.getActiveParam(), langName, langCode);
    }

    @Override
    public void onLeapDisabled(int projectIndex) {
        // The disable is tracked first, then the active param's deploymentId and the index go to
        // the end handler, so an active discovery param is required.
        final ProjectParam param = discoveryManager.getActiveParam();
        final String audioLocale = LeapCoreCache.getAudioLocale();

        eventReporter.trackLeapDisabled(param, audioLocale);
        projectEndHandler.handleProjectEnd(param.deploymentId, projectIndex);
    }

    @Override
    public void onLogout() {
        // Order: the UI is told first, cached then pending events are flushed under the current
        // key and uid, and the managers are reset. resetContext then stops the detector and sends
        // "reset", and the repository is told last.
        LeapLogger.log("ContextManager: onLogout()");
        if (null != listener) listener.onLogout();
        eventReporter.flushCachedEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);

        eventReporter.flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
        assistManager.onLogout();
        discoveryManager.clearEndedDiscoveries();
        pageManager.reset();
        stageManager.reset();
        resetContext();

        repository.onLogout();
    }

    @Override
    public void onOfflineConfigFetched(Map<String, List<SoundInfo>> soundsMap,
                                       Map<String, String> contentMap, Map<String, String> resourceMap) {
        // Offline content is only passed on to the listener; nothing is stored here.
        if (null != listener) listener.onOfflineConfigFetched(soundsMap, contentMap, resourceMap);
    }

    @Override
    public void onOrientationChange(int orientation) {
        LeapLogger.log("onOrientationChange");

        final Activity activity = LeapCoreInternal.getCurrentActivity();

        // Nothing happens without a current activity or before a config is loaded.
        if (null == activity)
            return;

        if (!LeapCoreCache.configLoaded)
            return;

        // Detection, recorded views and UI components are torn down and the screen size is updated
        // synchronously, before the posted restart.
        contextDetector.stop();

        if (null != LeapCoreCache.viewRecords)
            LeapCoreCache.viewRecords.clear();

        if (null != listener) listener.resetUiComponents();

        LeapCoreCache.setScreenSize(AppUtils.getScreenInfo(activity));

        executors.mainThread().post(() -> {

            if (null != listener)
                listener.onOrientationChange(orientation);

            contextDetector.reset();

            // The activity is read again inside the task, since the current activity may have
            // changed since the rotation callback.
            final Activity current = LeapCoreInternal.getCurrentActivity();

            if (null == current)
                return;

            startDetection(current);
        });

    }

    @Override
    public void onPreviewConfigReceived(JSONArray jsonArray, JSONObject filterOptions) {
        // An empty parse result returns before anything is reset, so the existing cache stays in
        // use.
        List<CacheSnapshot> leapConfigList = AppUtils.parseConfigs(jsonArray, FileUtils.getResourcesFolder());

        if (leapConfigList.isEmpty()) {
            LeapLogger.log("preview config: LeapConfig list empty");
            return;
        }
        CacheSnapshot mergedConfig = CacheSnapshot.merge(leapConfigList);
        // The cache is reset and the language cleared before the merged snapshot is applied.
        LeapCoreCache.reset();
        LeapCoreCache.setLanguageSelected(null);

        LeapLogger.logAnalytics("Flushing pending events in queue because of onPreviewConfigReceived()");
        // This flush runs before apiKey is reloaded below, so pending events go out under the key
        // held before the preview.
        eventReporter.flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);

        LeapCoreCache.applyCacheSnapshotInitial(mergedConfig);
        // A preview gets a new random session id, the stored API key and Leap enabled before
        // onStart runs, so onStart's enabled check passes.
        LeapCoreCache.leapSessionId = StringUtils.getRandomUUID();

        LeapCoreCache.apiKey = LeapSharedPref.getInstance().getLeapApiKey();
        LeapCoreCache.isLeapEnabled = true;

        if (null != filterOptions)
            LeapCoreCache.applyCacheBundle(FilterOptions.fromJson(filterOptions));

        onStart();
    }

    @Override
    public void onSetUserIdCalledByClient() {
        // Detection stops and every manager and the flow session are reset, but detection is not
        // restarted here.
        contextDetector.stop();

        assistManager.reset();
        discoveryManager.clearEndedDiscoveries();
        flowSession.resetFlow();
        pageManager.resetOnUserIdChange();
        stageManager.reset();

        if (null != listener) listener.onSetUserIdCalledByClient();
    }

    @Override
    public void onSurveyDataSubmitClicked(JSONObject submitData) {
        // Survey data is sent with the assist's param and name, since surveys are tied to the
        // active assist.
        eventReporter.trackSurveySubmit(submitData, LeapCoreCache.apiKey, LeapCoreCache.leapUID,
                assistManager.getActiveParam(), LeapCoreCache.leapSessionId, LeapCoreCache.getAudioLocale(),
                assistManager.getCurrentAssistName());
    }

    @Override
    public void verifyApiKeyFromCreator(String creatorApiKey) {
        // With verification skipped nothing changes, and apiKeyValid keeps its value.
        if (LeapCoreCache.skipApiKeyVerification)
            return;

        // A mismatch needs a non-null SDK key that differs from the creator's key; a null SDK key
        // counts as verified. On mismatch onStart is blocked for the rest of this instance,
        // detection stops, and the listener is paused only once a config is loaded.
        if (null != LeapCoreCache.apiKey && !LeapCoreCache.apiKey.equals(creatorApiKey)) {
            apiKeyValid = false;
            LeapLogger.logInit("Api Key not matching, for LeapCreator and Leap SDK. Please check!");
            String toastMessage = "Api Key not matching for LeapCreator and Leap SDK. Please check!";
            Toast.makeText(LeapCoreInternal.getApp(), toastMessage, Toast.LENGTH_LONG).show();
            contextDetector.stop();

            if (!LeapCoreCache.configLoaded)
                return;
            listener.onActivityPause();
        } else {
            CreatorUtils.onApiKeyVerified();
        }
    }
}
