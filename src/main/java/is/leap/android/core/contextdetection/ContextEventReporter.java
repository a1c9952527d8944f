/*
 * Declares the analytics calls the context detection layer makes for discovery, assist, flow,
 * survey and language events, plus session setup, stack-trace reports and flushing of held events.
 * Most track methods take the ProjectParam of the project concerned and the active language. Flow
 * events that follow another project also carry that previous project's id, name and deployment
 * version.
 */
package is.leap.android.core.contextdetection;

import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.analytics.DeviceInfo;

import org.json.JSONObject;

/*******    ANALYTIC/REPORTING RELATED API's   **********/

public interface ContextEventReporter {
    /**
     * Analytics calls for sessions, screens, flows and projects. param identifies the project an
     * event belongs to.
     */
    void onDiscoveryOptedOut();

    void trackDiscoveryOptOut(ProjectParam param, String language);

    void trackLanguageSelected(ProjectParam param, String language, String previousLanguage);

    void trackSubFlowStart(ProjectParam param, String language, String previousProjectId, String previousProjectName);

    void trackFlowEnd(ProjectParam param, String language, String pageName, String elementName, String actionEventType, String actionEventValue);

    /**
     * Sends a report carrying a stack trace together with the API key, user id, session id, SDK
     * version string and device details.
     */
    void sendReport(ProjectParam param, String stackTrace, String apiKey, String leapUid, String sessionId, String leapCoreSdkVersion, DeviceInfo deviceInfo);

    /**
     * The session id is set here separately. Most track methods take no session id, while
     * trackSurveySubmit passes one explicitly.
     */
    void setSessionId(String sessionId);

    /**
     * Both flush methods take the API key and user id as arguments.
     */
    void flushPendingEvents(String apiKey, String leapUid);

    /**
     * selectedFlow and selectedProjectId name the chosen flow, alongside the previous project
     * fields.
     */
    void trackFlowSuccess(String previousProjectId, String previousProjectName, String previousDeploymentVersion, ProjectParam param, String language,
                        String selectedFlow, String selectedProjectId);

    void trackFlowInstructionVisible(String previousProjectId, String previousProjectName, String previousDeploymentVersion, ProjectParam param, String language, String pageName,
                               String elementName, String trackerKey, String selectedFlow, String selectedProjectId);

    void trackFlowAction(String previousProjectId, String previousProjectName, String previousDeploymentVersion, ProjectParam param, String pageName, String elementName,
                            String language, String actionEventType, String actionEventValue, String selectedFlow,
                            String selectedProjectId);

    /**
     * The event is described by the survey's JSON instead of separate fields.
     */
    void trackSurveySubmit(JSONObject surveyConfig, String apiKey, String leapUid, ProjectParam param, String sessionId, String language, String elementName);

    void trackLeapDisabled(ProjectParam param, String language);

    void trackDiscoveryVisible(ProjectParam param, String language, String lastActiveScreenKeyComposite);

    void trackAssistVisible(ProjectParam param, String language, String elementName, String lastActiveScreenKeyComposite);

    void flushCachedEvents(String apiKey, String leapUid);

    void trackFlowStarted(ProjectParam param, String language);

    void trackProjectEvent(ProjectParam param, String language, String terminationRule);

    void trackAssistAction(ProjectParam param, String language, String actionEventType, String actionEventValue);

    void trackFlowStart(ProjectParam param, String language);

    /**
     * Unlike most track calls, this takes the API key and user id instead of a language.
     */
    void trackDetectionStopped(ProjectParam param, String apiKey, String leapUid);

    void trackSubFlowSelected(ProjectParam param, String language, String projectId, String projectName);

    void trackFlowSelected(ProjectParam param, String language, String selectedFlowName, String selectedFlowId);
}
