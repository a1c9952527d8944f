/*
 * Parses and copies the settings of a discovery's icon; only enable can change after construction.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * A discovery's icon: its html page (htmlUrl under baseUrl), whether it shows, its side and its
 * language option.
 */
public class IconSetting {
    public final String baseUrl;
    public final String htmlUrl;
    /**
     * Unlike the other fields it is not final, so the icon can be switched off or on at runtime
     * through setEnable.
     */
    public boolean enable;
    public final boolean leftAlign;
    public final boolean showLanguageOption;

    public IconSetting(String baseUrl, String htmlUrl, boolean enable, boolean leftAlign, boolean showLanguageOption) {
        this.baseUrl = baseUrl;
        this.htmlUrl = htmlUrl;
        this.enable = enable;
        this.leftAlign = leftAlign;
        this.showLanguageOption = showLanguageOption;
    }

    public static IconSetting fromJson(JSONObject json) {
        if (json == null) return null;
        // "enable" defaults to true when absent, while leftAlign and showLanguageOption default to
        // false. Absent urls are null.
        return new IconSetting(json.optString("baseUrl", null), json.optString("htmlUrl", null), json.optBoolean("enable", true),
                json.optBoolean("leftAlign"), json.optBoolean("showLanguageOption"));
    }

    public static IconSetting createCopy(IconSetting s) {
        // The copy is a separate object, so setEnable on it leaves the source unchanged. A null
        // source gives null.
        return s == null ? null : new IconSetting(s.baseUrl, s.htmlUrl, s.enable, s.leftAlign, s.showLanguageOption);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isShowLanguageOption() {
        return showLanguageOption;
    }
}
