/*
 * Holds whether the stop option is enabled for icons, read from and written to JSON.
 */
package is.leap.android.core.data.model.g0;

import org.json.JSONException;
import org.json.JSONObject;

public class IconOptions {
    public final boolean stopEnabled;

    private IconOptions(boolean stopEnabled) {
        this.stopEnabled = stopEnabled;
    }

    static IconOptions fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing or non-boolean stopEnabled defaults to false, while a null object yields null
        // rather than a default instance.
        boolean stopEnabled = json.optBoolean("stopEnabled", false);
        return new IconOptions(stopEnabled);
    }

    static JSONObject toJson(IconOptions iconOptions) throws JSONException {
        if (iconOptions == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("stopEnabled", iconOptions.stopEnabled);
        return json;
    }

}
