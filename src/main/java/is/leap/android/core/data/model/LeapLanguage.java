/*
 * Parses a language's locale and display name; input without a "locale" key gives null.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

public class LeapLanguage {
    public final String locale;
    public final String name;

    public LeapLanguage(String locale, String name) {
        this.locale = locale;
        this.name = name;
    }

    public static LeapLanguage fromJson(JSONObject json) {
        if (json == null || !json.has("locale")) return null;
        return new LeapLanguage(json.optString("locale"), json.optString("name"));
    }

    @Override
    public boolean equals(Object o) {
        // Two languages are equal when their locales match, whatever their names. hashCode follows
        // the same rule, so sets and maps agree.
        return o instanceof LeapLanguage && locale.equals(((LeapLanguage) o).locale);
    }

    @Override
    public int hashCode() {
        return locale.hashCode();
    }
}
