/*
 * Holds a set of class names for a filter and converts it to and from JSON.
 */
package is.leap.android.core.data.model.g0;

import java.util.HashSet;
import java.util.Set;

import is.leap.android.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DoNotFilter {
    public final Set<String> classNames;

    public DoNotFilter(Set<String> classNames) {
        this.classNames = classNames;
    }

    public static DoNotFilter fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Set<String> classNames;
        // A JSONException or a null result both end in an empty set, so a non-null input always
        // yields non-null classNames.
        try {
            classNames = JsonUtils.getStringSet(json, "classNames", true);
        } catch (JSONException error) {
            classNames = null;
        }
        if (classNames == null) {
            classNames = new HashSet<>();
        }
        return new DoNotFilter(classNames);
    }

    /**
     * This method is package-private so FilterOptions can serialize the filter; a null filter
     * yields null.
     */
    static JSONObject toJson(DoNotFilter filter) throws JSONException {
        if (filter == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classNames", JsonUtils.toJsonArray(filter.classNames));
        return jsonObject;
    }
}
