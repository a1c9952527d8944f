/*
 * Turns SDK lifecycle and UI callbacks into analytics event JSON and routes it to a client
 * callback and to senders. Most track methods first reject a null ProjectParam through
 * shouldSkipAnalytics. Screen and element events are also deduplicated against lastElementKey. The
 * method then posts a task to threadHandler, which builds the event with EventFactory and hands it
 * to sendEvent or sendSurveyBatch. Stop, success, disable and termination events then request a
 * queue flush. Crash and SDK-disable events are written to prefs storage instead of the runtime
 * queue.
 */
package is.leap.android.core.analytics;

import is.leap.android.LeapEventCallbacks;
import is.leap.android.core.AppExecutors;
import is.leap.android.core.LeapCoreInternal;
import is.leap.android.core.LeapLogger;
import is.leap.android.core.contextdetection.ContextEventReporter;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.f.h.SurveyEventFactory;
import is.leap.android.core.f.h.SurveySender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker implements ContextEventReporter {
    /**
     * Event building and sending are posted onto this handler, except in sendReport, which stores
     * the crash event on the caller's thread.
     */
    private final AppExecutors.ThreadHandler threadHandler;
    private final SurveySender surveySender;
    private final AnalyticsSender analyticsSender;
    /**
     * Written into every built event as its sessionId; set by setSessionId.
     */
    private String sessionId;
    /**
     * Suppresses repeats of the same screen or element event until a different key arrives or
     * onDiscoveryOptedOut clears it. It is read and written on the caller's thread, before posting.
     */
    private String lastElementKey;

    /**
     * Only the handler is injected; the two senders are created here and owned by this tracker.
     */
    public AnalyticsTracker(AppExecutors.ThreadHandler threadHandler) {
        this.threadHandler = threadHandler;
        analyticsSender = new AnalyticsSender();
        surveySender = new SurveySender();
    }

    /**
     * Gating order matters: preview mode drops the batch before the client callback, while the
     * self-hosting flag only stops the network send, so the callback still fires when self-hosted.
     */
    private void sendSurveyBatch(List<JSONObject> surveyEvents, ProjectParam p, String apiKey, String leapUID) {
        if (LeapCoreCache.isPreviewModeON) return;

        // The combined payload feeds only the client callback; surveySender receives the original
        // event list.
        JSONObject config = SurveyEventFactory.buildPayload(surveyEvents, p);
        notifyClientCallback(config);

        if (LeapCoreCache.isWhatfixEnabled) {
            LeapLogger.logAnalytics("sendSurveyEvent(): We don't send analytics when self-hosting is enabled, returning");
            return;
        }

        config.remove("isDeploymentTypeLink");
        surveySender.sendEvents(surveyEvents, apiKey, leapUID);
    }

    /**
     * Flattens the payload into a string map with EventMapper. A JSONException leaves the empty
     * map, so it, like a null or empty result, sends nothing to the client.
     */
    private void notifyClientCallback(JSONObject eventPayload) {
        LeapEventCallbacks eventCallbacks = LeapCoreInternal.getEventCallbacks();
        if (eventCallbacks == null) return;

        Map<String, String> eventMap = new HashMap<>();
        try {
            eventMap = EventMapper.toEventMap(eventPayload);
        } catch (JSONException ignore) {
        }

        if (eventMap == null || eventMap.isEmpty()) return;
        LeapLogger.logAnalytics("Sending client callback for event: " + eventMap.get("eventName") + " : " + new JSONObject(eventMap));
        eventCallbacks.onEvent(eventMap);
    }

    /**
     * Only a null ProjectParam skips; the event name is used just for the log line.
     */
    private boolean shouldSkipAnalytics(String eventName, ProjectParam p) {
        boolean nil = p == null;

        if (nil) {
            LeapLogger.logAnalytics(eventName + " : projectParam not available, so can't send analytics");
        }

        return nil;
    }

    /**
     * Takes ownership of eventConfig and mutates it. isDeploymentTypeLink is removed only after
     * the client callback, so the client sees that key but the queued event does not.
     */
    private void sendEvent(JSONObject eventConfig) {
        if (LeapCoreCache.isPreviewModeON) return;
        notifyClientCallback(eventConfig);

        if (LeapCoreCache.isWhatfixEnabled) {
            LeapLogger.logAnalytics("sendEvent(): We don't send analytics when self-hosting is enabled, returning");
            return;
        }

        eventConfig.remove("isDeploymentTypeLink");
        analyticsSender.addEvent(eventConfig, LeapCoreCache.apiKey, LeapCoreCache.leapUID);
    }

    @Override
    public void onDiscoveryOptedOut() {
        // Clearing the key lets the next screen or element event with the same key be reported
        // again.
        lastElementKey = null;
    }

    @Override
    public void trackDiscoveryOptOut(ProjectParam p, String language) {
        String event = "flow_opt_out";

        if (shouldSkipAnalytics(event, p)) return;

        // The lambda reads the sessionId field when it runs on the handler, so a setSessionId call
        // between posting and running changes the event's session.
        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .toJson()
        ));
    }

    @Override
    public void trackLanguageSelected(ProjectParam p, String language, String previousLanguage) {
        String event = "flow_language_change";

        if (shouldSkipAnalytics(event, p)) return;
        // language must be non-null here; an unchanged language, such as "en" to "en", sends
        // nothing.
        if (language.equals(previousLanguage)) return;

        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .setPreviousLanguage(previousLanguage)
                .toJson()
        ));
    }

    @Override
    public void trackSubFlowStart(
            ProjectParam p,
            String language,
            String previousProjectId,
            String previousProjectName
    ) {
        // A flow-menu project sends flow_menu_start; a null ProjectParam picks flow_start and is
        // then rejected by the next line.
        String event = p != null && p.isProjectTypeFlowMenu() ? "flow_menu_start" : "flow_start";
        if (shouldSkipAnalytics(event, p)) return;

        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .setParentProjectId(previousProjectId)
                .setParentProjectName(previousProjectName)
                .toJson()
        ));
    }

    @Override
    public void trackFlowEnd(ProjectParam p, String language, String pageName, String elementName, String actionEventType, String actionEventValue) {
        String event = "flow_stop";
        if (shouldSkipAnalytics(event, p)) return;

        // After a stop, a flush of the pending queue is requested.
        threadHandler.post(() -> {
            sendEvent(EventFactory
                    .newBuilder(event, p, sessionId)
                    .setLanguage(language)
                    .setPageName(pageName)
                    .setElementName(elementName)
                    .setActionEventType(actionEventType)
                    .setActionEventValue(actionEventValue)
                    .toJson()
            );

            LeapLogger.logAnalytics("onFlowStop(): Flushing pending events in queue");
            // flushPendingEvents posts another task, so the flush runs after this one has queued
            // flow_stop; it uses the cached key and UID as they are at run time.
            flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
        });
    }

    @Override
    public void sendReport(
            ProjectParam p,
            String stackTrace,
            String apiKey,
            String leapUid,
            String sessionId,
            String leapCoreSdkVersion,
            DeviceInfo deviceInfo
    ) {
        // The self-hosting check runs before the null-ProjectParam check, so a self-hosted crash
        // is dropped without the missing-param log.
        if (LeapCoreCache.isWhatfixEnabled) {
            LeapLogger.logAnalytics("onCrashEvent(): We don't send crash events when self-hosting is enabled, returning");

            return;
        }

        if (shouldSkipAnalytics("leap_crash", p)) return;
        if (stackTrace == null) return;

        // Uses the sessionId argument, not the field. The event is stored directly, skipping the
        // preview-mode check, the client callback and the runtime queue.
        JSONObject event = EventFactory.buildCrashEvent(stackTrace, p, sessionId, leapCoreSdkVersion, deviceInfo);
        analyticsSender.saveEventToPrefs(event);
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void flushPendingEvents(String apiKey, String leapUid) {
        if (LeapCoreCache.isWhatfixEnabled) {
            LeapLogger.logAnalytics("sendPendingEventsInRuntimeQueue(): We don't send analytics when self-hosting is enabled, returning");

            return;
        }

        // The emptiness check runs on the calling thread, while the flush itself runs later on the
        // handler.
        if (!analyticsSender.hasQueuedEvents()) {
            LeapLogger.logAnalytics("sendPendingEventsInRuntimeQueue(): analytics queue empty, returning");

            return;
        }

        threadHandler.post(() -> analyticsSender.flushQueue(apiKey, leapUid));
    }

    @Override
    public void trackFlowSuccess(
            String previousProjectId,
            String previousProjectName,
            String previousDeploymentVersion,
            ProjectParam p,
            String language,
            String selectedFlow,
            String selectedProjectId
    ) {
        String event = "flow_success";
        if (shouldSkipAnalytics(event, p)) return;

        threadHandler.post(() -> {
            sendEvent(EventFactory
                    .newBuilder(event, p, sessionId)
                    .setLanguage(language)
                    .setSelectedFlow(selectedFlow)
                    .setParentProjectId(previousProjectId)
                    .setSelectedProjectId(selectedProjectId)
                    .setParentDeploymentVersion(previousDeploymentVersion)
                    .setParentProjectName(previousProjectName)
                    .toJson()
            );

            LeapLogger.logAnalytics("onFlowSuccess(): Flushing pending events in queue");
            flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
        });
    }

    @Override
    public void trackFlowInstructionVisible(
            String previousProjectId,
            String previousProjectName,
            String previousDeploymentVersion,
            ProjectParam p,
            String language,
            String pageName,
            String elementName,
            String trackerKey,
            String selectedFlow,
            String selectedProjectId
    ) {
        // The key joins tracker key and language, for example "btn1" and "de" give "btn1_de", so
        // the same element in a new language is reported again.
        String elementKey = trackerKey + "_" + language;
        String event = "element_seen";

        if (shouldSkipAnalytics(event, p)) return;
        if (elementKey.equals(lastElementKey)) return;
        // The key is recorded before posting, so a second identical call arriving before the first
        // task runs is still suppressed.
        lastElementKey = elementKey;

        threadHandler.post(() -> {
            sendEvent(EventFactory
                    .newBuilder(event, p, sessionId)
                    .setLanguage(language)
                    .setPageName(pageName)
                    .setElementName(elementName)
                    .setSelectedFlow(selectedFlow)
                    .setSelectedProjectId(selectedProjectId)
                    .setParentProjectId(previousProjectId)
                    .setParentDeploymentVersion(previousDeploymentVersion)
                    .setParentProjectName(previousProjectName)
                    .toJson()
            );
        });
    }

    @Override
    public void trackFlowAction(
            String previousProjectId,
            String previousProjectName,
            String previousDeploymentVersion,
            ProjectParam p,
            String pageName,
            String elementName,
            String language,
            String actionEventType,
            String actionEventValue,
            String selectedFlow,
            String selectedProjectId
    ) {
        String event = "element_action";
        if (shouldSkipAnalytics(event, p)) return;

        // Actions are not deduplicated; every call sends an event.
        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setElementName(elementName)
                .setPageName(pageName)
                .setLanguage(language)
                .setActionEventType(actionEventType)
                .setActionEventValue(actionEventValue)
                .setSelectedFlow(selectedFlow)
                .setSelectedProjectId(selectedProjectId)
                .setParentProjectId(previousProjectId)
                .setParentDeploymentVersion(previousDeploymentVersion)
                .setParentProjectName(previousProjectName)
                .toJson()
        ));
    }

    @Override
    public void trackSurveySubmit(
            JSONObject surveyConfig,
            String apiKey,
            String leapUid,
            ProjectParam p,
            String sessionId,
            String language,
            String elementName
    ) {
        String event = "survey_submit";

        if (shouldSkipAnalytics(event, p)) return;

        // Inside this lambda sessionId is the parameter, which shadows the field, so survey events
        // carry the caller's session.
        threadHandler.post(() -> {
            List<JSONObject> surveyEvents = SurveyEventFactory
                    .create(surveyConfig, p, sessionId, leapUid)
                    .setLanguage(language)
                    .setElementName(elementName)
                    .buildEvents();

            sendSurveyBatch(surveyEvents, p, apiKey, leapUid);
        });
    }

    @Override
    public void trackLeapDisabled(ProjectParam p, String language) {
        String event = "flow_disable";
        if (shouldSkipAnalytics(event, p)) return;

        threadHandler.post(() -> {
            sendEvent(EventFactory
                    .newBuilder(event, p, sessionId)
                    .setLanguage(language)
                    .toJson()
            );

            LeapLogger.logAnalytics("onFlowDisableEvent(): Flushing pending events in queue");
            // As with flow_stop, the flush is posted after flow_disable has been queued.
            flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
        });
    }

    @Override
    public void trackDiscoveryVisible(ProjectParam p, String language, String lastActiveScreenKeyComposite) {
        // A null screen key stays null, which disables deduplication for this call and leaves
        // lastElementKey unchanged; otherwise "home" and "en" give "home_en".
        String trackerKey = lastActiveScreenKeyComposite;
        if (lastActiveScreenKeyComposite != null) {
            trackerKey = lastActiveScreenKeyComposite + "_" + language;
        }

        boolean nil = p == null;
        // Sends flow_start or flow_menu_start through trackFlowStart, which picks the same
        // name again.
        String event = nil || !p.isProjectTypeFlowMenu() ? "flow_start" : "flow_menu_start";
        if (shouldSkipAnalytics(event, p)) return;

        if (trackerKey != null && trackerKey.equals(this.lastElementKey)) return;

        if (trackerKey != null) {
            this.lastElementKey = trackerKey;
        }

        // trackFlowStart delegates to trackSubFlowStart with null parent fields, which rechecks
        // the ProjectParam and posts the event.
        trackFlowStart(p, language);
    }

    @Override
    public void trackAssistVisible(
            ProjectParam p,
            String language,
            String elementName,
            String lastActiveScreenKeyComposite
    ) {
        String event = "element_seen";

        if (shouldSkipAnalytics(event, p)) return;
        // lastActiveScreenKeyComposite must be non-null and is compared without a language suffix.
        if (lastActiveScreenKeyComposite.equals(this.lastElementKey)) return;

        // The key is stored without a language suffix, unlike the keys stored by
        // trackDiscoveryVisible and trackFlowInstructionVisible.
        this.lastElementKey = lastActiveScreenKeyComposite;
        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .setElementName(elementName)
                .toJson()
        ));
    }

    @Override
    public void flushCachedEvents(String apiKey, String leapUid) {
        if (LeapCoreCache.isWhatfixEnabled) {
            LeapLogger.logAnalytics("flushCachedEvents(): We don't send analytics when self-hosting is enabled, returning");

            return;
        }

        // Stored analytics events are sent before the remaining survey events, both on the handler
        // thread.
        threadHandler.post(() -> {
            analyticsSender.sendStoredEvents(apiKey, leapUid);
            surveySender.sendRemainingEvents(apiKey, leapUid);
        });
    }

    @Override
    public void trackFlowStarted(ProjectParam p, String language) {
        // Delegates to trackSubFlowSelected with null parent id and name, so the event sent is
        // flow_opt_in.
        trackSubFlowSelected(p, language, null, null);
    }

    @Override
    public void trackProjectEvent(ProjectParam p, String language, String terminationRule) {
        String event = "project_termination";
        if (shouldSkipAnalytics(event, p)) return;

        // A queue flush follows, as for flow_stop.
        threadHandler.post(() -> {
            sendEvent(EventFactory
                    .newBuilder(event, p, sessionId)
                    .setLanguage(language)
                    .setTerminationRule(terminationRule)
                    .toJson()
            );

            LeapLogger.logAnalytics("onProjectTerminated(): Flushing pending events in queue");
            flushPendingEvents(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
        });
    }

    @Override
    public void trackAssistAction(ProjectParam p, String language, String actionEventType, String actionEventValue) {
        String event = "element_action";
        if (shouldSkipAnalytics(event, p)) return;

        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .setActionEventType(actionEventType)
                .setActionEventValue(actionEventValue)
                .toJson()
        ));
    }

    @Override
    public void trackFlowStart(ProjectParam p, String language) {
        trackSubFlowStart(p, language, null, null);
    }

    @Override
    public void trackDetectionStopped(ProjectParam p, String apiKey, String leapUid) {
        // Unlike other track events, this one is not sent through sendEvent, so there is no client
        // callback.
        String event = "leap_sdk_disable";

        if (shouldSkipAnalytics(event, p)) return;
        if (LeapCoreCache.isPreviewModeON) return;

        if (LeapCoreCache.isWhatfixEnabled) {
            LeapLogger.logAnalytics("onLeapSdkDisable(): We don't send crash events when self-hosting is enabled, returning");

            return;
        }

        threadHandler.post(() -> {
            JSONObject eventConfig = EventFactory
                    .newBuilder(event, p, sessionId)
                    .toJson();

            // Order: the event is saved to prefs, the in-memory queue is cleared without being
            // sent, and then flushCachedEvents posts a further task that sends the stored events.
            analyticsSender.saveEventToPrefs(eventConfig);
            LeapLogger.logAnalytics("onLeapSdkDisable(): Clearing analytics queue since the events are already added in prefs");
            analyticsSender.clearQueue();
            LeapLogger.logAnalytics("onLeapSdkDisable(): Flushing all the events in prefs");
            flushCachedEvents(apiKey, leapUid);
        });
    }

    @Override
    public void trackSubFlowSelected(ProjectParam p, String language, String projectId, String projectName) {
        String event = "flow_opt_in";

        if (shouldSkipAnalytics(event, p)) return;

        // The two extra arguments fill the parent-project fields, not the selected-flow fields.
        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .setParentProjectId(projectId)
                .setParentProjectName(projectName)
                .toJson()
        ));
    }

    /**
     * Same event name as trackSubFlowSelected, but carries the selected flow instead of the
     * parent project.
     */
    @Override
    public void trackFlowSelected(ProjectParam p, String language, String selectedFlowName, String selectedFlowId) {
        String event = "flow_opt_in";

        if (shouldSkipAnalytics(event, p)) return;

        threadHandler.post(() -> sendEvent(EventFactory
                .newBuilder(event, p, sessionId)
                .setLanguage(language)
                .setSelectedFlow(selectedFlowName)
                .setSelectedProjectId(selectedFlowId)
                .toJson()
        ));
    }
}
