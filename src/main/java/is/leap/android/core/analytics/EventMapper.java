/*
 * Flattens an event JSON object into a string-to-string map and drops a fixed set of identifier
 * keys. For link deployments it re-adds the deployment id as "projectId". Two boolean predicates
 * classify element type strings by editor mode and a workflow flag.
 */
package is.leap.android.core.analytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMapper {

    /**
     * Each non-reserved value goes through String.valueOf, so nested objects become their JSON
     * text. When "isDeploymentTypeLink" is true, "deploymentId" is read with getString, which
     * throws if it is absent, and is stored as "projectId". For example,
     * {isDeploymentTypeLink:true, deploymentId:"d1", projectId:"p1", name:"x"} maps to {name:"x",
     * projectId:"d1"}.
     */
    public static Map<String, String> toEventMap(JSONObject eventData) throws JSONException {
        if (eventData == null) {
            return null;
        }

        Map<String, String> eventProperties = new HashMap<>();

        Iterator<String> keys = eventData.keys();

        String embeddedProjectId = null;
        if (eventData.optBoolean("isDeploymentTypeLink")) {
            embeddedProjectId = eventData.getString("deploymentId");
        }

        while (keys.hasNext()) {
            String key = keys.next();

            if (isReservedKey(key)) continue;
            eventProperties.put(key, String.valueOf(eventData.get(key)));
        }

        if (embeddedProjectId != null && eventData.optBoolean("isDeploymentTypeLink")) {
            eventProperties.put("projectId", embeddedProjectId);
        }
        return eventProperties;
    }

    private static boolean isReservedKey(String key) {
        return "sessionId".equals(key)
                || "deploymentId".equals(key)
                || "projectId".equals(key)
                || "isDeploymentTypeLink".equals(key)
                || "selectedProjectId".equals(key)
                || "parentProjectId".equals(key);
    }

    /**
     * TOOLTIP counts only outside editor mode; BEACON, LABEL and FINGER_RIPPLE count in every
     * mode.
     */
    public static boolean isOverlayType(String type, boolean isEditorMode) {
        return ("TOOLTIP".equals(type) && !isEditorMode)
                || "BEACON".equals(type)
                || "LABEL".equals(type)
                || "FINGER_RIPPLE".equals(type);
    }

    /**
     * TOOLTIP qualifies outside editor mode, or inside it only when isWf is true.
     * HIGHLIGHT_WITH_DESC needs isWf whatever the mode.
     */
    public static boolean isHighlightType(String type, boolean isEditorMode, boolean isWf) {
        return ("TOOLTIP".equals(type) && isWf && isEditorMode)
                || ("TOOLTIP".equals(type) && !isEditorMode)
                || ("HIGHLIGHT_WITH_DESC".equals(type) && isWf)
                || "BEACON".equals(type)
                || "LABEL".equals(type)
                || "FINGER_RIPPLE".equals(type);
    }
}
