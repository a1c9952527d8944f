/*
 * Holds how often an assist may show, as parsed from an assist's "frequency" object.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * When an assist stops showing: after terminateAfterSessions sessions or terminateAfterDismissals
 * dismissals. -1 is no limit.
 */
public class AssistFrequencyConfig {
    public final int terminateAfterSessions;
    public final int terminateAfterDismissals;

    public AssistFrequencyConfig(int terminateAfterSessions, int terminateAfterDismissals) {
        this.terminateAfterSessions = terminateAfterSessions;
        this.terminateAfterDismissals = terminateAfterDismissals;
    }

    public static AssistFrequencyConfig fromJson(JSONObject json) {
        // With no frequency object the result is null rather than an unlimited config. Each key
        // that is missing becomes -1.
        if (json == null) return null;
        return new AssistFrequencyConfig(json.optInt("terminateAfterSessions", -1), json.optInt("terminateAfterDismissals", -1));
    }
}
