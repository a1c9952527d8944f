package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * How often a context may show: perApp over the app's life, perFlow within one flow. -1 is no
 * limit.
 */
public class FrequencyLimit {
    public final int perApp;
    public final int perFlow;

    public FrequencyLimit(int perApp, int perFlow) {
        this.perApp = perApp;
        this.perFlow = perFlow;
    }

    /**
     * Null input gives null; a missing limit is -1.
     */
    public static FrequencyLimit fromJson(JSONObject json) {
        if (json == null) return null;
        return new FrequencyLimit(json.optInt("perApp", -1), json.optInt("perFlow", -1));
    }
}
