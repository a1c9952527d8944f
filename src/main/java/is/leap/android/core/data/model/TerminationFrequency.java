package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * When a discovery stops showing: after perApp shows, nSession sessions, nDismissedByUser
 * dismissals (-1 is no limit), or once all of its menu's flows are completed.
 */
public class TerminationFrequency extends FrequencyLimit {
    public final int nSession;
    public final int nDismissedByUser;
    public final boolean untilAllFlowsAreCompleted;

    public TerminationFrequency(int perApp, int nSession, int nDismissedByUser, boolean untilAllFlowsAreCompleted) {
        super(perApp, -1);
        this.nSession = nSession;
        this.nDismissedByUser = nDismissedByUser;
        this.untilAllFlowsAreCompleted = untilAllFlowsAreCompleted;
    }

    public static TerminationFrequency fromJson(JSONObject json) {
        if (json == null) return null;
        return new TerminationFrequency(json.optInt("perApp", -1), json.optInt("nSession", -1),
                json.optInt("nDismissedByUser", -1), json.optBoolean("untilAllFlowsAreCompleted"));
    }
}
