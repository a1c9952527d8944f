/*
 * Parses a stage transition from JSON, exposing the next target and an optional list of next
 * steps.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Transition {
    public final String next;
    public final List<String> nextSteps;

    private Transition(String next, String prev, List<String> nextSteps) {
        this.next = next;
        this.nextSteps = nextSteps;
    }

    public static Transition fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        // Both next and prev must be present, otherwise getString throws JSONException to the
        // caller.
        String next = json.getString("next");
        String prev = json.getString("prev");
        List<String> list = JsonUtils.getStringList(json, "nextSteps", true);
        return new Transition(next, prev, list);
    }
}
