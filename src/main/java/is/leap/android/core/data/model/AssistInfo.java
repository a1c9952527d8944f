/*
 * Parses the assistInfo part of an instruction into fields. A nested LayoutInfo holds alignment,
 * style and dismiss action. CacheSnapshot reads htmlUrl and contentUrls from it to register the
 * page files.
 */
package is.leap.android.core.data.model;

import is.leap.android.core.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an instruction shows and where: its type, the element it points at (identifier, in a web
 * page when isWeb), its html content (htmlUrl under baseUrl, with contentUrls it loads) and its
 * layout.
 */
public class AssistInfo {
    public final String type;
    public final String identifier;
    public final boolean isWeb;
    public final boolean highlightAnchor;
    private final boolean dismissibleOnAnchorClick;
    public final String baseUrl;
    public final String htmlUrl;
    public final List<String> contentUrls;
    public final ExtraProps extraProps;
    public final LayoutInfo layoutInfo;

    /**
     * Only keys of the wrong type can throw here. Missing keys give defaults: false for the
     * boolean flags and whatever the JsonUtils getters return for the string and list fields.
     */
    private AssistInfo(JSONObject json) throws JSONException {
        type = JsonUtils.getOptionalString(json, "type");
        identifier = JsonUtils.getOptionalString(json, "identifier");
        isWeb = json.optBoolean("isWeb");
        highlightAnchor = json.optBoolean("highlightAnchor");
        dismissibleOnAnchorClick = json.optBoolean("isDismissibleOnAnchorClick");
        baseUrl = JsonUtils.getOptionalString(json, "baseUrl");
        htmlUrl = JsonUtils.getOptionalString(json, "htmlUrl");
        contentUrls = JsonUtils.getStringList(json, "contentUrls", true);
        // extraProps is always built, even when the JSON has no "extraProps" object; in that case
        // ExtraProps gets null.
        extraProps = new ExtraProps(json.optJSONObject("extraProps"));
        layoutInfo = LayoutInfo.fromJson(json.optJSONObject("layoutInfo"));
    }

    public static AssistInfo fromJson(JSONObject json) throws JSONException {
        // A null JSON gives a null AssistInfo, not an empty one.
        return json == null ? null : new AssistInfo(json);
    }

    public boolean isDismissibleOnAnchorClick() {
        return dismissibleOnAnchorClick;
    }

    public boolean isHtmlUrlEmpty() {
        // A null url and an empty url both count as empty.
        return htmlUrl == null || htmlUrl.isEmpty();
    }

    /**
     * The layout part of an assist. It is built only by fromJson, and only when a "layoutInfo"
     * object is present.
     */
    public static class LayoutInfo {
        public final String alignment;
        public final Style style;
        public final DismissAction dismissAction;

        LayoutInfo(String alignment, Style style, DismissAction dismissAction) {
            this.alignment = alignment;
            this.style = style;
            this.dismissAction = dismissAction;
        }

        static LayoutInfo fromJson(JSONObject json) {
            if (json == null) return null;
            // alignment is null when it is missing, not an empty string. style and dismissAction
            // are parsed from their own sub-objects.
            return new LayoutInfo(json.optString("alignment", null), Style.fromJson(json.optJSONObject("style")),
                    DismissAction.fromJson(json.optJSONObject("dismissAction")));
        }
    }
}
