package is.leap.android.core.contextdetection.detector;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the page scripts of web detection. A web identifier is a CSS selector; getMatchedIds
 * returns {"ids": [...]} with the identifiers that select an element on the page.
 */
public class JSMaker {

    public static String buildScript(Set<String> ids) {
        if (ids == null || ids.isEmpty()) return null;
        return "function getMatchedIds() {"
                + " var ids = " + new JSONArray(ids) + ", found = [];"
                + " for (var i = 0; i < ids.length; i++) {"
                + " try { if (document.querySelector(ids[i])) found.push(ids[i]); } catch (e) {} }"
                + " return {ids: found}; }";
    }

    /**
     * The strings of the array under key; an empty list when there is none.
     */
    public static List<String> getStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
