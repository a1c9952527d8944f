package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configured identifier: the screen group it belongs to and, in its definition, how its view is
 * found (idParams, viewProps), where to go from it (path of P, S<n>, C<n> steps) and what the
 * target must be (target). An entry without a definition needs no view.
 */
public class ContextEntry {
    public final String assistGroupId;
    public final JSONObject definition;
    public final IdParams idParams;
    public final ViewProps viewProps;
    public final boolean returnView;
    public final List<String> path;
    public final ViewConfig targetConfig;

    private ContextEntry(String assistGroupId, JSONObject definition, IdParams idParams, ViewProps viewProps,
                         boolean returnView, List<String> path, ViewConfig targetConfig) {
        this.assistGroupId = assistGroupId;
        this.definition = definition;
        this.idParams = idParams;
        this.viewProps = viewProps;
        this.returnView = returnView;
        this.path = path;
        this.targetConfig = targetConfig;
    }

    public static ContextEntry fromJson(JSONObject json, List<String> customStaticStrings) throws JSONException {
        if (json == null) return null;
        String assistGroupId = JsonUtils.getOptionalString(json, "assistGroupId");
        JSONObject definition = json.optJSONObject("definition");
        if (definition == null) {
            return new ContextEntry(assistGroupId, null, null, null, false, null, null);
        }
        IdParams idParams = IdParams.fromJson(definition.getJSONObject("idParams"), customStaticStrings);
        ViewProps viewProps = ViewProps.fromJson(definition.optJSONObject("viewProps"), customStaticStrings);
        return new ContextEntry(assistGroupId, definition, idParams, viewProps, definition.optBoolean("returnView"),
                JsonUtils.getStringList(definition, "path", true),
                ViewConfig.fromJson(definition.optJSONObject("target"), customStaticStrings));
    }
}
