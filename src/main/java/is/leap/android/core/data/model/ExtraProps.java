/*
 * Wraps an assist's layout JSON so lookups return defaults instead of failing on missing keys.
 */
package is.leap.android.core.data.model;

import org.json.JSONObject;

/**
 * Free-form properties of an assist's layout.
 */
public class ExtraProps {
    private final JSONObject props;

    public ExtraProps(JSONObject props) {
        // A null object becomes an empty one, so the getters never see null.
        this.props = props == null ? new JSONObject() : props;
    }

    /**
     * -1 when absent.
     */
    public int getIntProp(String key) {
        return props.optInt(key, -1);
    }

    public String getStringProp(String key) {
        return props.optString(key, null);
    }
}
