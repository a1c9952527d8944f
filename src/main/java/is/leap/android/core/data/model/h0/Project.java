/*
 * Records a project's id, config path and last-updated marker from targeting JSON, and compares
 * markers to detect changes.
 */
package is.leap.android.core.data.model.h0;

import org.json.JSONException;
import org.json.JSONObject;

public class Project {
    public final String projectId;
    public final String configPath;
    public final String lastUpdatedAt;

    private Project(String projectId, String configPath, String lastUpdatedAt) {
        this.projectId = projectId;
        this.configPath = configPath;
        this.lastUpdatedAt = lastUpdatedAt;
    }

    static Project fromJson(JSONObject json) throws JSONException {
        String projectId = json.getString("projectId");
        String configPath = json.getString("configPath");
        String lastUpdatedAt = json.getString("lastUpdatedAt");
        return new Project(projectId, configPath, lastUpdatedAt);
    }

    public boolean isUpdatedFrom(Project previous) {
        // False when this marker or the previous project is null; otherwise true when the strings
        // differ, including when the previous marker is null.
        return lastUpdatedAt != null
                && previous != null
                && !lastUpdatedAt.equals(previous.lastUpdatedAt);
    }
}
