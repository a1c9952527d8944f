/*
 * Groups four optional view-filtering settings and converts them to and from JSON, handing each
 * key to its own class. Each sub-object is looked up with optJSONObject, so an absent or
 * non-object key yields null and the matching field stays null. toJson reverses this with putOpt,
 * which skips null values, so absent settings are left out of the output rather than written as
 * null.
 */
package is.leap.android.core.data.model.g0;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterOptions {

    public final OpacityFilter filterByOpaqueViews;
    public final NoHideDescendantsFilter filterByNoHideDescendants;
    public final DoNotFilter doNotFilter;
    public final IconOptions iconOptions;

    private FilterOptions(OpacityFilter filterByOpaqueViews,
                          NoHideDescendantsFilter filterByNoHideDescendants,
                          DoNotFilter doNotFilter,
                          IconOptions iconOptions) {
        this.filterByOpaqueViews = filterByOpaqueViews;
        this.filterByNoHideDescendants = filterByNoHideDescendants;
        this.doNotFilter = doNotFilter;
        this.iconOptions = iconOptions;
    }

    public static FilterOptions fromJson(JSONObject json) {
        // A null input yields null rather than an instance whose fields are all null.
        if (json == null) {
            return null;
        }
        OpacityFilter filterByOpaqueViews = OpacityFilter.fromJson(json.optJSONObject("filterByOpaqueViews"));
        NoHideDescendantsFilter filterByNoHideDescendants = NoHideDescendantsFilter.fromJson(json.optJSONObject("filterByNoHideDescendants"));
        DoNotFilter doNotFilter = DoNotFilter.fromJson(json.optJSONObject("doNotFilter"));
        IconOptions iconOptions = IconOptions.fromJson(json.optJSONObject("iconOptions"));

        return new FilterOptions(filterByOpaqueViews, filterByNoHideDescendants, doNotFilter, iconOptions);
    }

    public static JSONObject toJson(FilterOptions options) throws JSONException {
        if (options == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // Each sub-serializer returns null for a null field, and putOpt then omits that key.
        jsonObject.putOpt("filterByOpaqueViews", OpacityFilter.toJson(options.filterByOpaqueViews));
        jsonObject.putOpt("filterByNoHideDescendants", NoHideDescendantsFilter.toJson(options.filterByNoHideDescendants));
        jsonObject.putOpt("doNotFilter", DoNotFilter.toJson(options.doNotFilter));
        jsonObject.putOpt("iconOptions", IconOptions.toJson(options.iconOptions));
        return jsonObject;
    }
}
