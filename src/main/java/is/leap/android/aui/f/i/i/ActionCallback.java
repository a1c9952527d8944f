package is.leap.android.aui.f.i.i;

import is.leap.android.core.data.model.WebContentAction;

import org.json.JSONObject;

/**
 * Callback for actions, events and data raised by assist views.
 */

public interface ActionCallback {
    /**
     * Sends a raw JSON payload; the other methods send an event name, a property or an action.
     */
    void sendJson(JSONObject data);

    void sendEvent(String event);

    void sendProperty(String name, Object value);

    void handleAction(WebContentAction action);
}
