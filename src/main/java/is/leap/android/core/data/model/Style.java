/*
 * Parses an assist container's look from JSON into immutable fields, keeping the background color
 * as the raw string the JSON gives, or null when it is absent.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * How an assist's container looks. Unset numbers are -1.
 */
public class Style {
    public final String bgColor;
    public final float cornerRadius;
    public final float elevation;
    public final float maxHeight;

    public Style(String bgColor, float cornerRadius, float elevation, float maxHeight) {
        this.bgColor = bgColor;
        this.cornerRadius = cornerRadius;
        this.elevation = elevation;
        this.maxHeight = maxHeight;
    }

    public static Style fromJson(JSONObject json) {
        if (json == null) return null;
        // Each number is read as a double and narrowed to float, so 12 becomes 12.0f; a
        // non-numeric value also falls back to -1.
        return new Style(json.optString("bgColor", null), (float) json.optDouble("cornerRadius", -1),
                (float) json.optDouble("elevation", -1), (float) json.optDouble("maxHeight", -1));
    }
}
