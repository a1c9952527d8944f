/*
 * Holds the app-wide part of a config and converts it to and from JSON.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * App-wide settings of a config: the default locale and the screen height the content was made
 * for.
 */
public class AppConfig {
    public final String locale;
    public final int screenHeight;

    public AppConfig(String locale, int screenHeight) {
        this.locale = locale;
        this.screenHeight = screenHeight;
    }

    public static AppConfig createDefault() {
        // Uses the same values that fromJson falls back to when both keys are missing.
        return new AppConfig("ang", 0);
    }

    public static AppConfig fromJson(JSONObject json) {
        // Gives null when there is no app config, so callers must check for null.
        if (json == null) return null;
        return new AppConfig(json.optString("locale", "ang"), json.optInt("screenHeight"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("locale", locale);
            json.put("screenHeight", screenHeight);
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }
}
