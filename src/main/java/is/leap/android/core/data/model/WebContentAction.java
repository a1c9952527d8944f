package is.leap.android.core.data.model;

import android.util.Pair;

import org.json.JSONObject;

/**
 * An action sent by an assist's web content: opt in, dismiss, the language button, or an end with
 * an action event and value.
 */
public class WebContentAction {
    public final String action;
    public final boolean isOptIn;
    public final boolean isDismissed;
    public final String projectId;
    public final String deepLink;
    public final String flowTitle;
    public final String actionEvent;
    public final String actionValue;

    private WebContentAction(JSONObject json) {
        action = json.optString("action", null);
        isOptIn = json.optBoolean("optIn") || "optIn".equals(action);
        isDismissed = json.optBoolean("dismissed") || "dismiss".equals(action);
        projectId = json.optString("projectId", null);
        deepLink = json.optString("deepLink", null);
        flowTitle = json.optString("flowTitle", null);
        actionEvent = json.optString("actionEvent", null);
        actionValue = json.optString("actionValue", null);
    }

    public static WebContentAction fromJson(JSONObject json) {
        return json == null ? null : new WebContentAction(json);
    }

    public boolean isLanguageButtonClicked() {
        return "languageButton".equals(action);
    }

    /**
     * Null when the content sent no action event.
     */
    public Pair<String, String> getActionEventAndValuePair() {
        return actionEvent == null ? null : new Pair<>(actionEvent, actionValue);
    }
}
