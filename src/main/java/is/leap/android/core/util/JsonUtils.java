/*
 * Static converters between org.json values and Java collections, plus lenient parsing and merging
 * helpers. The list, map, set and sparse-array readers throw JSONException on a wrong type or
 * missing key, while parse, parseJson and mergeToString swallow it.
 */
package is.leap.android.core.util;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static void checkRequiredFields(JSONObject json, String[] fields) throws JSONException {
        for (String field : fields) {
            // has is true for a key holding JSON null, so such a field passes; the first missing
            // field in array order is the one reported.
            if (!json.has(field)) throw new JSONException("Missing required field: " + field);
        }
    }

    /**
     * A missing key gives null when optional, and throws otherwise.
     */
    public static List<String> getStringList(JSONObject json, String key, boolean optional) throws JSONException {
        // A key holding JSON null counts as missing. getJSONArray throws when the value isn't an
        // array, even when the key is optional.
        if (!json.has(key) || json.isNull(key)) {
            if (optional) return null;
            throw new JSONException("Missing field: " + key);
        }
        JSONArray array = json.getJSONArray(key);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    public static Set<String> getStringSet(JSONObject json, String key, boolean optional) throws JSONException {
        List<String> list = getStringList(json, key, optional);
        // Duplicates collapse and order is lost: ["a","b","a"] gives {a, b}.
        return list == null ? null : new HashSet<>(list);
    }

    /**
     * Null when the key is missing or null.
     */
    public static String getOptionalString(JSONObject json, String key) {
        // isNull covers both a missing key and JSON null; other values go through optString, so a
        // number 5 reads as "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    public static Map<String, String> toStringMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }

    public static JSONArray toJsonArray(Set<String> set) {
        return set == null ? null : new JSONArray(set);
    }

    /**
     * Null values are kept as JSON null.
     */
    public static JSONObject mapToJson(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // A put with a null value would remove the key, so NULL is put in its place.
            json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
        }
        return json;
    }

    /**
     * Null gives an empty map.
     */
    public static Map<String, Boolean> toBooleanMap(JSONObject json) throws JSONException {
        Map<String, Boolean> map = new HashMap<>();
        if (json == null) return map;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getBoolean also accepts the strings "true" and "false"; any other value throws.
            map.put(key, json.getBoolean(key));
        }
        return map;
    }

    /**
     * Keys are ints. Null gives an empty array.
     */
    public static SparseBooleanArray toSparseBooleanArray(JSONObject json) throws JSONException {
        SparseBooleanArray array = new SparseBooleanArray();
        if (json == null) return array;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // Key "3" with true sets index 3; a key such as "x" throws JSONException rather
                // than NumberFormatException.
                array.put(Integer.parseInt(key), json.getBoolean(key));
            } catch (NumberFormatException e) {
                throw new JSONException("Not an int key: " + key);
            }
        }
        return array;
    }

    public static Set<String> toStringSet(JSONArray array) throws JSONException {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
        return set;
    }

    /**
     * Null or invalid text gives an empty object.
     */
    public static JSONObject parse(String json) {
        // Lets callers read keys without a null check; a bad document then looks the same as an
        // empty one.
        JSONObject parsed = parseJson(json);
        return parsed == null ? new JSONObject() : parsed;
    }

    /**
     * Null or invalid text gives null.
     */
    public static JSONObject parseJson(String json) {
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The map's entries are put into the object, replacing those of the same key.
     */
    public static String mergeToString(JSONObject json, Map<String, Object> map) {
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Changes the caller's object before serialising it; a Java null is put as NULL so
                // the key is kept rather than removed.
                json.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Loads the stored properties into the maps: whole numbers into longs, the rest into strings.
     * Keys already in a map keep their value.
     */
    public static void mergeProperties(JSONObject json, Map<String, Long> longs, Map<String, String> strings) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Only Integer and Long count as whole; a number parsed as Double, such as 2.0, goes
            // to strings as "2.0".
            if (value instanceof Long || value instanceof Integer) {
                if (!longs.containsKey(key)) longs.put(key, ((Number) value).longValue());
            } else if (!strings.containsKey(key)) {
                // A JSON null is stored as a null string value rather than skipped.
                strings.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
            }
        }
    }
}
