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
    void trackSessionStart();

    /**
     * The Value, Values and Params variants attach one value, one key-value pair or two key-value
     * pairs to the same event.
     */
    void trackProjectEvent(ProjectParam param, String evt);

    void trackProjectEventValue(ProjectParam param, String evt, String val);

    void trackProjectEventValues(ProjectParam param, String evt, String key1, String val1);

    void trackProjectEventParams(ProjectParam param, String evt, String key1, String val1, String key2, String val2);

    void trackProjectEventContext(ProjectParam param, String evt, String who, String what, String where, String when, DeviceInfo deviceInfo);

    void trackScreen(String screenName);

    void trackScreenEvent(String screen, String evt);

    /**
     * Flow events also carry the screen name and the flow's name and id.
     */
    void trackFlowEvent(String screenName, String flowName, String flowId, ProjectParam param, String evt,
                        String key, String val);

    void trackFlowEventDetails(String id, String name, String stage, ProjectParam param, String event, String pushEvent,
                               String web_access_token, String webPushUrl, String webShareContactUrl, String webHeadlessUrl);

    void trackFlowEventFull(String id, String name, String stage, ProjectParam param, String event, String pushEvent,
                            String web_access_token, String webPushUrl, String webShareContactUrl, String webHeadlessUrl,
                            String key);

    /**
     * The event is described by a JSON tag instead of separate who, what and where fields.
     */
    void trackJsonEvent(JSONObject eventTag, String pushEvent, String web_access_token, ProjectParam param, String event, String key, String val);

    /**
     * Exit, error and action events follow the same plain, value and key-value pattern as project
     * events.
     */
    void trackProjectExit(ProjectParam param, String evt);

    void trackProjectExitValue(ProjectParam param, String evt, String val);

    void trackProjectExitValues(ProjectParam param, String evt, String key, String val);

    void trackScreenExit(String who, String evt);

    void trackProjectError(ProjectParam param, String evt);

    void trackProjectErrorValue(ProjectParam param, String evt, String val);

    void trackProjectErrorValues(ProjectParam param, String evt, String key, String val);

    void trackProjectAction(ProjectParam param, String evt);

    void trackProjectActionValue(ProjectParam param, String evt, String val);

    void trackProjectActionValues(ProjectParam param, String evt, String key, String val);

    void trackProjectState(ProjectParam param, String who, String what, String where);
}
