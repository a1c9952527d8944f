package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * How an assist may be dismissed: by tapping outside it, and whether that ends the flow.
 */
public class DismissAction {
    public final boolean outsideClick;
    public final boolean endFlow;

    public DismissAction(boolean outsideClick, boolean endFlow) {
        this.outsideClick = outsideClick;
        this.endFlow = endFlow;
    }

    public static DismissAction fromJson(JSONObject json) {
        if (json == null) return null;
        return new DismissAction(json.optBoolean("outsideClick"), json.optBoolean("endFlow"));
    }
}
