/*
 * Parses one page of a flow: its stages, the identifiers and weight used to detect the page, and
 * an optional link to another page. It builds no instruction of its own and passes null to
 * LeapContext.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a flow: how the page is recognised and the stages shown on it. linkedPageId, when
 * set, ties the step to another page's id.
 */
public class FlowStep extends LeapContext {
    public final List<Stage> stages;
    public final Integer linkedPageId;

    private FlowStep(int id, String name, List<String> nativeIdentifiers, List<String> webIdentifiers, int weight,
                     TaggedEvents taggedEvents, boolean checkpoint, Trigger trigger, String uniqueID,
                     List<Stage> stages, Integer linkedPageId) {
        super(id, name, nativeIdentifiers, webIdentifiers, weight, taggedEvents, checkpoint, trigger, uniqueID, null);
        this.stages = stages;
        this.linkedPageId = linkedPageId;
    }

    public static FlowStep fromJson(JSONObject json, String projectId) throws JSONException {
        int id = json.getInt("id");
        List<Stage> stages = new ArrayList<>();
        JSONArray stagesJson = json.optJSONArray("stages");
        for (int i = 0; stagesJson != null && i < stagesJson.length(); i++) {
            // Each stage gets the label "Page: " plus the page id, for example "Page: 12".
            stages.add(Stage.fromJson(stagesJson.getJSONObject(i), "Page: " + id, projectId));
        }
        // Weight is clamped to at least 1: absent gives 1, 0 or -3 give 1, and 4 stays 4.
        // linkedPageId is null when the key is absent, and getInt throws if it is present but not
        // a number.
        return new FlowStep(id, json.optString("name"), JsonUtils.getStringList(json, "nativeIdentifiers", true),
                JsonUtils.getStringList(json, "webIdentifiers", true), Math.max(1, json.optInt("weight", 1)),
                TaggedEvents.fromJson(json.optJSONObject("tagged_events")), json.optBoolean("checkpoint"),
                Trigger.fromJson(json.optJSONObject("trigger")), json.optString("uniqueID"), stages,
                json.has("linkedPageId") ? json.getInt("linkedPageId") : null);
    }

    @Override
    public String toString() {
        return "Page: " + id;
    }
}
