/*
 * Parses the base url and page url of the language chooser; null input gives null and each absent
 * url is null.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * The language chooser page of a multilingual discovery.
 */
public class LanguageOption {
    public final String baseUrl;
    public final String htmlUrl;

    public LanguageOption(String baseUrl, String htmlUrl) {
        this.baseUrl = baseUrl;
        this.htmlUrl = htmlUrl;
    }

    public static LanguageOption fromJson(JSONObject json) {
        if (json == null) return null;
        return new LanguageOption(json.optString("baseUrl", null), json.optString("htmlUrl", null));
    }
}
