/*
 * Builds a tagged event from a JSON object, reading identifier, condition, type and value with
 * optString so that absent keys become empty strings; a null object yields null.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

public class TaggedEvent {

    TaggedEvent(String identifier, String type, String condition, String value) {
    }

    public static TaggedEvent fromJson(JSONObject eventJson) {
        if (eventJson == null) {
            return null;
        }
        String identifier = eventJson.optString("identifier");
        String condition = eventJson.optString("condition");
        String type = eventJson.optString("type");
        String value = eventJson.optString("value");
        return new TaggedEvent(identifier, type, condition, value);
    }
}
