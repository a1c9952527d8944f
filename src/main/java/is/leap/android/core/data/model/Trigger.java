/*
 * Describes what starts a stage: a type string, a delay kept only for delay triggers, and event
 * parameters kept only for event triggers. Helper methods interpret these fields for callers.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Trigger {

    public String type;
    public String delay;
    public Map<String, String> eventParams;

    public Trigger(String type, String delay, Map<String, String> eventParams) {
        this.type = type;
        this.delay = delay;
        this.eventParams = eventParams;
    }

    public static Trigger fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        // optString returns an empty string when type is missing, so the equals checks below never
        // see null.
        String type = jsonObject.optString("type");
        String delay = null;
        if (type.equals("delay")) {
            delay = jsonObject.optString("delay");
            if (delay.isEmpty()) {
                delay = null;
            }
        }

        Map<String, String> eventParams = null;
        if (type.equals("event")) {
            // For event triggers the event object is mandatory, because getJSONObject throws when
            // it is absent; an empty object leaves eventParams null.
            JSONObject eventParamsJSONObject = jsonObject.getJSONObject("event");
            if (eventParamsJSONObject != null && eventParamsJSONObject.length() != 0) {
                eventParams = JsonUtils.toStringMap(eventParamsJSONObject);
            }
        }

        return new Trigger(type, delay, eventParams);
    }

    public long getDelay() {
        long delayTime;
        try {
            // A null or non-numeric delay makes parseLong throw NumberFormatException, so "500"
            // gives 500 while "abc" or a missing delay gives -1.
            delayTime = Long.parseLong(delay);
        } catch (NumberFormatException e) {
            delayTime = -1;
        }
        return delayTime;
    }

    public boolean isDelay() {
        return "delay".equals(type);
    }

    public boolean isOptIn() {
        // Both this check and isShowAUI read the value entry of the event parameters and return
        // false when there are none.
        if (eventParams != null && !eventParams.isEmpty()) {
            String value = eventParams.get("value");
            return "optIn".equals(value);
        }
        return false;
    }

    public boolean isShowAUI() {
        if (eventParams != null && !eventParams.isEmpty()) {
            String value = eventParams.get("value");
            return "showAUI".equals(value);
        }
        return false;
    }

    public boolean isDelayOrInstant() {
        return "delay".equals(type) || "instant".equals(type);
    }

}
