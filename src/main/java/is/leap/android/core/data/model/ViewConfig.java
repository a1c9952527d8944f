/*
 * Parses a view configuration that holds required id parameters and optional view properties,
 * passing the same custom static string list to both nested parsers.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewConfig {
    private final static String[] REQUIRED_FIELDS = new String[]{"idParams"};
    public final IdParams idParams;
    public final ViewProps viewProps;

    private ViewConfig(IdParams idParams, ViewProps viewProps) {
        this.idParams = idParams;
        this.viewProps = viewProps;
    }

    public static ViewConfig fromJson(JSONObject json, List<String> customStaticStrings) throws JSONException {
        // A null or empty object yields null before the required idParams key is checked.
        if (json == null || json.length() == 0) {
            return null;
        }

        JsonUtils.checkRequiredFields(json, REQUIRED_FIELDS);

        JSONObject idParamsJSON = json.getJSONObject("idParams");
        IdParams idParams = IdParams.fromJson(idParamsJSON, customStaticStrings);

        // When viewProps is absent, null is handed to ViewProps.fromJson.
        JSONObject viewPropsJSON = json.optJSONObject("viewProps");
        ViewProps viewProps = ViewProps.fromJson(viewPropsJSON, customStaticStrings);

        return new ViewConfig(idParams, viewProps);
    }
}
