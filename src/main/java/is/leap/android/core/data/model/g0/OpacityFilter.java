/*
 * Holds an opacity limit for filtering views, read from and written to JSON.
 */
package is.leap.android.core.data.model.g0;

import org.json.JSONException;
import org.json.JSONObject;

public class OpacityFilter {
    public final int opacityLimit;

    private OpacityFilter(int opacityLimit) {
        this.opacityLimit = opacityLimit;
    }

    static OpacityFilter fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Defaults to 240 when opacityLimit is missing or cannot be read as a number; a null
        // object yields null.
        int opacityLimit = json.optInt("opacityLimit", 240);
        return new OpacityFilter(opacityLimit);
    }

    static JSONObject toJson(OpacityFilter o) throws JSONException {
        if (o == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("opacityLimit", o.opacityLimit);
        return json;
    }
}
