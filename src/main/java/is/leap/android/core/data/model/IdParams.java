/*
 * Parses the lookup parameters of a configured view. These are which identifier kind to search and
 * the values a candidate view is compared against, including per-language hint and text maps and a
 * text-matching mode. Every field is optional.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a view is looked up: idType names the lookup map (CONTENT_DESC, className, TAG, R_ID,
 * AR_ID); the other params narrow the candidates. hint and text map a language to its text.
 */
public class IdParams {
    public final String idType;
    public final String contentDesc;
    public final String className;
    public final String tag;
    public final String resourceId;
    public final String assistId;
    public final Map<String, String> hint;
    public final Map<String, String> text;
    public final String textMatchType;

    private IdParams(String idType, String contentDesc, String className, String tag, String resourceId, String assistId,
                     Map<String, String> hint, Map<String, String> text, String textMatchType) {
        this.idType = idType;
        this.contentDesc = contentDesc;
        this.className = className;
        this.tag = tag;
        this.resourceId = resourceId;
        this.assistId = assistId;
        this.hint = hint;
        this.text = text;
        this.textMatchType = textMatchType;
    }

    /**
     * Null input gives null. textMatchType defaults to "textEquals".
     */
    public static IdParams fromJson(JSONObject json, List<String> customStaticStrings) throws JSONException {
        if (json == null) return null;
        JSONObject hint = json.optJSONObject("hint");
        JSONObject text = json.optJSONObject("text");
        // Each identifier string goes through JsonUtils.getOptionalString. hint and text are
        // converted to string maps only when present as JSON objects; otherwise they stay null.
        return new IdParams(JsonUtils.getOptionalString(json, "idType"), JsonUtils.getOptionalString(json, "contentDesc"),
                JsonUtils.getOptionalString(json, "className"), JsonUtils.getOptionalString(json, "tag"),
                JsonUtils.getOptionalString(json, "resourceId"), JsonUtils.getOptionalString(json, "assistId"),
                hint == null ? null : JsonUtils.toStringMap(hint), text == null ? null : JsonUtils.toStringMap(text),
                json.optString("textMatchType", "textEquals"));
    }

    /**
     * True when at least one lookup value is present. textMatchType is left out because parsing
     * always gives it a value, so it alone never counts as specifying a view.
     */
    public boolean isSpecified() {
        return idType != null || contentDesc != null || className != null || tag != null || resourceId != null
                || assistId != null || hint != null || text != null;
    }
}
