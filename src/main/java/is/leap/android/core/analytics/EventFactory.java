/*
 * Builds the JSON event objects that the tracker sends. EventBuilder fixes an id, a timestamp and
 * project and deployment fields when it is created. Setters then fill per-event optional fields,
 * and toJson writes them into a new object. A separate static method builds crash events with
 * device details, and another recognises them by event name.
 */
package is.leap.android.core.analytics;

import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.StringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class EventFactory {
    static class EventBuilder {
        private final String eventId;
        private final String timestamp;
        private final String eventName;
        private final String projectName;
        private final String projectId;
        private final String deploymentId;
        private final String deploymentVersion;
        private final String deploymentName;
        private final boolean deploymentTypeLink;
        private final String sessionId;

        private String previousLanguage;
        private String language;
        private String pageName;
        private String elementName;
        private String actionEventType;
        private String actionEventValue;
        private String terminationRule;
        private String parentProjectId;
        private String parentDeploymentVersion;
        private String parentProjectName;
        private String selectedFlow;
        private String selectedProjectId;

        /**
         * ProjectParam must be non-null because its fields are read here. Callers reject null
         * before building. The id and timestamp are fixed once, when the posted task creates the
         * builder.
         */
        private EventBuilder(String eventName, ProjectParam p, String sessionId) {
            this.eventId = StringUtils.getRandomUUID();
            this.sessionId = sessionId;
            this.timestamp = AppUtils.formatTimestamp((Date) null);

            this.eventName = eventName;
            this.projectName = p.projectName;
            this.projectId = p.projectId;
            this.deploymentId = p.deploymentId;
            this.deploymentVersion = p.deploymentVersion;
            this.deploymentName = p.deploymentName;
            this.deploymentTypeLink = p.isLinkDeployment();
        }

        EventBuilder setPreviousLanguage(String previousLanguage) {
            this.previousLanguage = previousLanguage;
            return this;
        }

        EventBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        EventBuilder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        EventBuilder setElementName(String elementName) {
            this.elementName = elementName;
            return this;
        }

        EventBuilder setActionEventType(String actionEventType) {
            this.actionEventType = actionEventType;
            return this;
        }

        EventBuilder setActionEventValue(String actionEventValue) {
            this.actionEventValue = actionEventValue;
            return this;
        }

        EventBuilder setTerminationRule(String terminationRule) {
            this.terminationRule = terminationRule;
            return this;
        }

        EventBuilder setParentProjectId(String parentProjectId) {
            this.parentProjectId = parentProjectId;
            return this;
        }

        EventBuilder setParentDeploymentVersion(String parentDeploymentVersion) {
            this.parentDeploymentVersion = parentDeploymentVersion;
            return this;
        }

        EventBuilder setParentProjectName(String parentProjectName) {
            this.parentProjectName = parentProjectName;

            return this;
        }

        EventBuilder setSelectedFlow(String selectedFlow) {
            this.selectedFlow = selectedFlow;
            return this;
        }

        EventBuilder setSelectedProjectId(String selectedProjectId) {
            this.selectedProjectId = selectedProjectId;
            return this;
        }

        /**
         * putOpt leaves out null values, so setters never called produce absent keys. A
         * JSONException is swallowed and the partly filled object is returned. Repeated calls give
         * new objects with the same id.
         */
        JSONObject toJson() {
            JSONObject o = new JSONObject();

            try {
                o.putOpt("id", eventId);
                o.putOpt("sessionId", sessionId);
                o.putOpt("timestamp", timestamp);
                o.putOpt("eventName", eventName);
                o.putOpt("projectName", projectName);
                o.putOpt("projectId", projectId);
                o.putOpt("deploymentId", deploymentId);
                o.putOpt("deploymentVersion", deploymentVersion);
                o.putOpt("previousLanguage", previousLanguage);
                o.putOpt("language", language);
                o.putOpt("pageName", pageName);
                o.putOpt("elementName", elementName);
                o.putOpt("actionEventType", actionEventType);
                o.putOpt("actionEventValue", actionEventValue);
                o.putOpt("deploymentName", deploymentName);
                o.putOpt("terminationRule", terminationRule);
                // Written for every event as a boolean; AnalyticsTracker removes it after the
                // client callback and before queuing.
                o.put("isDeploymentTypeLink", deploymentTypeLink);
                o.put("selectedFlow", selectedFlow);
                o.put("selectedProjectId", selectedProjectId);
                o.putOpt("parentProjectId", parentProjectId);
                o.putOpt("parentDeploymentVersion", parentDeploymentVersion);
                o.putOpt("parentProjectName", parentProjectName);
            } catch (JSONException ignored) {
            }

            return o;
        }
    }

    static EventBuilder newBuilder(String eventName, ProjectParam p, String sessionId) {
        return new EventBuilder(eventName, p, sessionId);
    }

    /**
     * Unlike builder events, crash events carry no projectName or isDeploymentTypeLink. The stack
     * trace goes under "data", and device fields are added only when device is non-null.
     * ProjectParam must be non-null.
     */
    static JSONObject buildCrashEvent(
            String stacktrace,
            ProjectParam p,
            String sessionId,
            String leapCoreSdkVersion,
            DeviceInfo device
    ) {
        JSONObject o = new JSONObject();

        try {
            o.putOpt("id", StringUtils.getRandomUUID());
            o.putOpt("sessionId", sessionId);
            o.putOpt("timestamp", AppUtils.formatTimestamp((Date) null));
            o.putOpt("projectId", p.projectId);
            o.putOpt("deploymentId", p.deploymentId);
            o.putOpt("deploymentVersion", p.deploymentVersion);
            o.putOpt("deploymentName", p.deploymentName);
            o.putOpt("eventName", "leap_crash");
            o.putOpt("leapCoreSdkVersion", leapCoreSdkVersion);

            if (device != null) {
                o.putOpt("osVersion", device.osVersion);
                o.putOpt("manufacturer", device.manufacturer);
                o.putOpt("product", device.product);
            }

            o.putOpt("data", stacktrace);
        } catch (JSONException ignored) {
        }

        return o;
    }

    /**
     * A null object or a missing or non-matching eventName returns false.
     */
    static boolean isCrashEvent(JSONObject data) {
        if (data == null) return false;

        String eventName = data.optString("eventName", "");
        return "leap_crash".equals(eventName);
    }
}
