/*
 * Parses the optional view-state conditions of a match from JSON: five tri-state flags, a class
 * name, text and hint maps, a match mode and a background color. A flag stays null when its key is
 * absent, so matching can tell "not set" apart from false; the maps and the color are null when
 * their objects are missing.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View state a match also requires. A null property is not checked.
 */
public class ViewProps {
    public final Boolean isChecked;
    public final Boolean isSelected;
    public final Boolean isEnabled;
    public final Boolean isFocused;
    public final Boolean hasError;
    public final String className;
    public final Map<String, String> text;
    public final Map<String, String> hint;
    public final String textMatchType;
    public final RgbaColor backgroundColor;

    private ViewProps(Boolean isChecked, Boolean isSelected, Boolean isEnabled, Boolean isFocused, Boolean hasError,
                      String className, Map<String, String> text, Map<String, String> hint, String textMatchType,
                      RgbaColor backgroundColor) {
        this.isChecked = isChecked;
        this.isSelected = isSelected;
        this.isEnabled = isEnabled;
        this.isFocused = isFocused;
        this.hasError = hasError;
        this.className = className;
        this.text = text;
        this.hint = hint;
        this.textMatchType = textMatchType;
        this.backgroundColor = backgroundColor;
    }

    public static ViewProps fromJson(JSONObject json, List<String> customStaticStrings) throws JSONException {
        if (json == null) return null;
        // A "text" or "hint" value that isn't a JSON object reads as missing here and ends up
        // null.
        JSONObject text = json.optJSONObject("text");
        JSONObject hint = json.optJSONObject("hint");
        return new ViewProps(optBoolean(json, "isChecked"), optBoolean(json, "isSelected"), optBoolean(json, "isEnabled"),
                optBoolean(json, "isFocused"), optBoolean(json, "hasError"), JsonUtils.getOptionalString(json, "className"),
                text == null ? null : JsonUtils.toStringMap(text), hint == null ? null : JsonUtils.toStringMap(hint),
                json.optString("textMatchType", "textEquals"), RgbaColor.fromJson(json.optJSONObject("backgroundColor")));
    }

    /**
     * A key present with JSON null still counts as present and reads as false, not null; a string
     * "true" reads as true.
     */
    private static Boolean optBoolean(JSONObject json, String key) {
        return json.has(key) ? json.optBoolean(key) : null;
    }
}
