/*
 * An immutable color of four integer channels, built from a JSON object with keys r, g, b and a,
 * and compared channel by channel.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

public class RgbaColor {
    public final int red;
    public final int green;
    public final int blue;
    public final int alpha;

    public RgbaColor(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public static RgbaColor fromJson(JSONObject json) {
        if (json == null) return null;
        // Missing r, g or b read as 0 and a missing a as 255, so {"r":255} gives opaque red.
        return new RgbaColor(json.optInt("r"), json.optInt("g"), json.optInt("b"), json.optInt("a", 255));
    }

    public boolean matches(RgbaColor other) {
        return other != null && red == other.red && green == other.green && blue == other.blue && alpha == other.alpha;
    }
}
