/*
 * Holds the project and deployment details parsed for one context, plus runtime flags for whether
 * it is enabled, flagged or prioritised. It can write the main deployment fields out as JSON for
 * storage and read the config id back from such JSON.
 */
package is.leap.android.core.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deployment a context belongs to. projectKey is the context's key in the cache
 * ("assist_", "discovery_" or "flow_" followed by its id).
 */
public class ProjectParam {
    public final String projectId;
    public final String projectName;
    public final String projectType;
    public final String deploymentId;
    public final String deploymentName;
    public final String deploymentVersion;
    public final String deploymentType;
    public final String configId;
    public final String appId;
    public final String surveyId;
    public final String surveyDeploymentId;
    public final String surveyDeploymentVersion;
    public final String projectKey;
    public boolean flagged;
    /**
     * Starts enabled; only setEnabled changes it.
     */
    private boolean enabled = true;
    private int priority;

    private ProjectParam(JSONObject json, String projectKey) {
        // Every string field is null when its key is absent.
        projectId = json.optString("projectId", null);
        projectName = json.optString("projectName", null);
        projectType = json.optString("projectType", null);
        deploymentId = json.optString("deploymentId", null);
        deploymentName = json.optString("deploymentName", null);
        deploymentVersion = json.optString("deploymentVersion", null);
        deploymentType = json.optString("deploymentType", null);
        // configId falls back to deploymentId, so a deployment without its own config id is
        // referred to by its deployment id.
        configId = json.optString("configId", deploymentId);
        appId = json.optString("appId", null);
        surveyId = json.optString("surveyId", null);
        surveyDeploymentId = json.optString("surveyDeploymentId", null);
        surveyDeploymentVersion = json.optString("surveyDeploymentVersion", null);
        flagged = json.optBoolean("flagged");
        this.projectKey = projectKey;
    }

    public static ProjectParam fromJson(JSONObject json, String projectKey) {
        // Null input gives null; projectKey is stored as given.
        return json == null ? null : new ProjectParam(json, projectKey);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isLinkDeployment() {
        // Calling equals on the literal keeps a null deploymentType from throwing; null gives
        // false.
        return "LINK".equals(deploymentType);
    }

    public boolean isProjectTypeFlowMenu() {
        return "FLOW_MENU".equals(projectType);
    }

    /**
     * What is stored per deployment, so later requests can name its config.
     */
    public JSONObject getDeploymentProjectParamJSON() {
        // putOpt skips null values, so absent fields are left out of the result. The survey
        // fields, flagged and projectKey are never written.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("projectId", projectId);
            json.putOpt("projectName", projectName);
            json.putOpt("projectType", projectType);
            json.putOpt("deploymentId", deploymentId);
            json.putOpt("deploymentName", deploymentName);
            json.putOpt("deploymentVersion", deploymentVersion);
            json.putOpt("deploymentType", deploymentType);
            json.putOpt("configId", configId);
            json.putOpt("appId", appId);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static String getConfigIDFromDeploymentProjectParamJSON(JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, so either gives null.
        // Otherwise getString reads the value written by getDeploymentProjectParamJSON.
        return json.isNull("configId") ? null : json.getString("configId");
    }

    @Override
    public String toString() {
        return "ProjectParam{" + projectKey + ", projectId=" + projectId + ", deploymentId=" + deploymentId + "}";
    }
}
