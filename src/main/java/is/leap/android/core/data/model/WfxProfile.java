/*
 * Holds a profile reply as a status code plus two untyped maps, built from JSON by fromJson and
 * written back by toJson.
 */
package is.leap.android.core.data.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user profile the service returns with a config: status 200 carries the user's properties
 * and settings, 404 means the service holds no profile.
 */
public class WfxProfile {
    public final int status;
    public final Map<String, Object> properties;
    public final Map<String, Object> settings;

    public WfxProfile(int status, Map<String, Object> properties, Map<String, Object> settings) {
        this.status = status;
        this.properties = properties;
        this.settings = settings;
    }

    public static WfxProfile fromJson(JSONObject json) {
        if (json == null) return null;
        // A missing status reads as 0, and missing properties or settings become empty maps
        // through toMap, so toJson then writes both objects.
        return new WfxProfile(json.optInt("status"), toMap(json.optJSONObject("properties")), toMap(json.optJSONObject("settings")));
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are stored as JSON gives them, so nested objects and arrays stay JSONObject
            // and JSONArray, and a JSON null stays JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The put calls declare JSONException; it is dropped, and the object is returned with
        // whatever was put before it.
        try {
            json.put("status", status);
            json.put("properties", new JSONObject(properties));
            json.put("settings", new JSONObject(settings));
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }
}
