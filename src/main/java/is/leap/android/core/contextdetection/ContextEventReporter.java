package is.leap.android.core.contextdetection;

import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.analytics.DeviceInfo;

import org.json.JSONObject;

/*******    ANALYTIC/REPORTING RELATED API's   **********/

public interface ContextEventReporter {
    /**
     * Analytics calls for sessions, screens, flows and projects. evt names the event, and param
     * identifies the project it belongs to.
     */
    void onDiscoveryOptedOut();

    void trackDiscoveryOptOut(ProjectParam param, String evt);

    void trackLanguageSelected(ProjectParam param, String evt, String val);

    void trackSubFlowStart(ProjectParam param, String evt, String key1, String val1);

    void trackFlowEnd(ProjectParam param, String evt, String key1, String val1, String key2, String val2);

    void sendReport(ProjectParam param, String evt, String who, String what, String where, String when, DeviceInfo deviceInfo);

    void setSessionId(String sessionId);

    void flushPendingEvents(String screen, String evt);

    /**
     * Flow events also carry the screen name and the flow's name and id.
     */
    void trackFlowSuccess(String screenName, String flowName, String flowId, ProjectParam param, String evt,
                        String key, String val);

    void trackFlowInstructionVisible(String id, String name, String stage, ProjectParam param, String event, String pushEvent,
                               String web_access_token, String webPushUrl, String webShareContactUrl, String webHeadlessUrl);

    void trackFlowAction(String id, String name, String stage, ProjectParam param, String event, String pushEvent,
                            String web_access_token, String webPushUrl, String webShareContactUrl, String webHeadlessUrl,
                            String key);

    /**
     * The event is described by a JSON tag instead of separate who, what and where fields.
     */
    void trackSurveySubmit(JSONObject eventTag, String pushEvent, String web_access_token, ProjectParam param, String event, String key, String val);

    void trackLeapDisabled(ProjectParam param, String evt);

    void trackDiscoveryVisible(ProjectParam param, String evt, String val);

    void trackAssistVisible(ProjectParam param, String evt, String key, String val);

    void flushCachedEvents(String who, String evt);

    void trackFlowStarted(ProjectParam param, String evt);

    void trackProjectEvent(ProjectParam param, String evt, String val);

    void trackAssistAction(ProjectParam param, String evt, String key, String val);

    void trackFlowStart(ProjectParam param, String evt);

    void trackDetectionStopped(ProjectParam param, String evt, String val);

    void trackSubFlowSelected(ProjectParam param, String evt, String key, String val);

    void trackFlowSelected(ProjectParam param, String who, String what, String where);
}
