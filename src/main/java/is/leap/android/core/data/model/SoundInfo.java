package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * One language's audio of a sound: its remote url and the local file it is saved to.
 */
public class SoundInfo {
    public final String name;
    public final String locale;
    public final String fullUrl;
    public final String filePath;
    public final String text;
    public final boolean isTTSEnabled;

    public SoundInfo(String name, String locale, String fullUrl, String filePath, String text, boolean isTTSEnabled) {
        this.name = name;
        this.locale = locale;
        this.fullUrl = fullUrl;
        this.filePath = filePath;
        this.text = text;
        this.isTTSEnabled = isTTSEnabled;
    }

    /**
     * The local file is the url's last segment inside the resources folder.
     */
    public static SoundInfo fromJson(JSONObject json, String name, String locale, String resourceFolder) {
        if (json == null) return null;
        String url = json.optString("url", null);
        String filePath = url == null || resourceFolder == null ? null : resourceFolder + "/" + url.substring(url.lastIndexOf('/') + 1);
        return new SoundInfo(name, locale, url, filePath, json.optString("text", null), json.optBoolean("isTTSEnabled"));
    }

    @Override
    public String toString() {
        return "SoundInfo: " + name + " " + locale + " " + fullUrl;
    }
}
