/*
 * Holds a set of class names for the no-hide-descendants filter; the constructor is private, so
 * instances are built only through fromJson.
 */
package is.leap.android.core.data.model.g0;

import java.util.HashSet;
import java.util.Set;

import is.leap.android.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoHideDescendantsFilter {
    public final Set<String> classNames;

    private NoHideDescendantsFilter(Set<String> classNames) {
        this.classNames = classNames;
    }

    public static NoHideDescendantsFilter fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Set<String> classNames;
        // Any JSONException or null lookup result is replaced by an empty set, so a non-null input
        // never produces null classNames.
        try {
            classNames = JsonUtils.getStringSet(json, "classNames", true);
        } catch (JSONException error) {
            classNames = null;
        }
        if (classNames == null) {
            classNames = new HashSet<>();
        }
        return new NoHideDescendantsFilter(classNames);
    }

    /**
     * A null filter serializes to null, which FilterOptions then omits through putOpt.
     */
    static JSONObject toJson(NoHideDescendantsFilter f) throws JSONException {
        if (f == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("classNames", JsonUtils.toJsonArray(f.classNames));
        return jsonObject;
    }
}
