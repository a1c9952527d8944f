/*
 * Holds a config as the service sends it: project configs as JSON text, plus app config, filter
 * options, status and profile. fromJson decompresses the project configs when needed, and toJson
 * writes them back uncompressed so the stored form can be read again by fromJson. merge joins two
 * responses. toCacheSnapshot, getBaseSounds and filterProjectConfigs parse the project texts again
 * on every call, and each call builds a new result.
 */
package is.leap.android.core.data.model;

import android.util.Base64;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.model.g0.FilterOptions;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config as the service sends it: the project configs ("data", each one project's JSON; with
 * "isCompressed" each is a base64 gzip of it), the app config, the view filter options and the
 * user profile.
 */
public class ConfigResponse {
    /**
     * Never null: the constructor swaps a null list for an empty one.
     */
    public final List<String> data;
    public final AppConfig appConfig;
    public final FilterOptions filterOptions;
    /**
     * Mutable and not set by fromJson. toJson does not write it, so it is lost when the config is
     * stored and read back.
     */
    public String configName;
    /**
     * -1 when the JSON has no configStatus.
     */
    public final int configStatus;
    private WfxProfile wfxProfile;

    public ConfigResponse(List<String> data, AppConfig appConfig, FilterOptions filterOptions, String configName, int configStatus) {
        this.data = data == null ? new ArrayList<String>() : data;
        this.appConfig = appConfig;
        this.filterOptions = filterOptions;
        this.configName = configName;
        this.configStatus = configStatus;
    }

    public static ConfigResponse fromJson(JSONObject json) throws JSONException {
        boolean compressed = json.optBoolean("isCompressed");
        List<String> data = new ArrayList<>();
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            // When the data is not compressed, an object entry becomes its JSON text and a string
            // entry stays as it is. When it is compressed, each entry must be a base64 gzip
            // string.
            data.add(compressed ? unzip(array.getString(i)) : array.get(i).toString());
        }
        ConfigResponse response = new ConfigResponse(data, AppConfig.fromJson(json.optJSONObject("appConfig")),
                json.has("filterOptions") ? FilterOptions.fromJson(json.getJSONObject("filterOptions")) : null,
                null, json.optInt("configStatus", -1));
        response.wfxProfile = WfxProfile.fromJson(json.optJSONObject("wfxProfile"));
        return response;
    }

    /**
     * Null for null, empty or invalid text.
     */
    public static ConfigResponse fromJson(String json) {
        // Wraps the object version and turns a parse failure into a logged null, so callers must
        // check for null instead of catching an exception.
        if (json == null || json.isEmpty()) return null;
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            LeapLogger.logConfig("Invalid config: " + e.getMessage());
            return null;
        }
    }

    /**
     * Decodes the base64 text, reads the whole gzip stream in 4096-byte chunks, and turns the
     * bytes into a string. A bad base64 string throws IllegalArgumentException and bad gzip data
     * throws IOException. Both become a JSONException, so fromJson reports every bad config the
     * same way.
     */
    private static String unzip(String base64) throws JSONException {
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return AppUtils.bytesToString(out.toByteArray());
        } catch (IOException | IllegalArgumentException e) {
            throw new JSONException("Invalid compressed config: " + e.getMessage());
        }
    }

    /**
     * The stored form, uncompressed.
     */
    public static JSONObject toJson(ConfigResponse response) throws JSONException {
        // Each project string is parsed back into an object and isCompressed is not written.
        // fromJson then reads the result as plain data, because an object entry turns into its
        // JSON text. An invalid project string throws here.
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (String project : response.data) array.put(new JSONObject(project));
        json.put("data", array);
        if (response.appConfig != null) json.put("appConfig", response.appConfig.toJson());
        if (response.filterOptions != null) json.put("filterOptions", FilterOptions.toJson(response.filterOptions));
        if (response.wfxProfile != null) json.put("wfxProfile", response.wfxProfile.toJson());
        json.put("configStatus", response.configStatus);
        return json;
    }

    /**
     * The projects of both, first's then second's; the second's app config and filter options win
     * when present. A null first gives the second.
     */
    public static ConfigResponse merge(ConfigResponse first, ConfigResponse second) {
        // The result's configName comes from first and its configStatus from second. The profile,
        // like the app config and filter options, falls back to first's when second has none.
        if (first == null) return second;
        if (second == null) return first;
        List<String> data = new ArrayList<>(first.data);
        data.addAll(second.data);
        ConfigResponse merged = new ConfigResponse(data, second.appConfig != null ? second.appConfig : first.appConfig,
                second.filterOptions != null ? second.filterOptions : first.filterOptions, first.configName, second.configStatus);
        merged.wfxProfile = second.wfxProfile != null ? second.wfxProfile : first.wfxProfile;
        return merged;
    }

    /**
     * The merged cache models of all projects, with assets in the resources folder. Null when a
     * project config is invalid.
     */
    public CacheSnapshot toCacheSnapshot() {
        // One invalid project string makes the whole result null, not just a snapshot without that
        // project.
        try {
            JSONArray array = new JSONArray();
            for (String project : data) array.put(new JSONObject(project));
            return CacheSnapshot.merge(AppUtils.parseConfigs(array, FileUtils.getResourcesFolder()));
        } catch (JSONException e) {
            LeapLogger.logConfig("Invalid project config: " + e.getMessage());
            return null;
        }
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * Every sound of every project, all languages.
     */
    public List<SoundInfo> getBaseSounds() {
        // Builds a full snapshot on every call and gives an empty list when the config is invalid.
        // Because merge keeps one list per sound name, a name shared by two projects yields only
        // the later project's sounds.
        List<SoundInfo> sounds = new ArrayList<>();
        CacheSnapshot snapshot = toCacheSnapshot();
        if (snapshot == null) return sounds;
        for (List<SoundInfo> list : snapshot.soundsMap.values()) sounds.addAll(list);
        return sounds;
    }

    /**
     * The project configs whose project or deployment id is projectId. Their assets are in
     * resourceFolder.
     */
    public List<String> filterProjectConfigs(String projectId, String resourceFolder) {
        // projectId must not be null, since equals is called on it. A project text that cannot be
        // parsed, or that has no projectParameters, is logged and skipped. resourceFolder is used
        // only in that log message.
        List<String> result = new ArrayList<>();
        for (String project : data) {
            try {
                JSONObject param = new JSONObject(project).getJSONObject("projectParameters");
                if (projectId.equals(param.optString("projectId")) || projectId.equals(param.optString("deploymentId"))) {
                    result.add(project);
                }
            } catch (JSONException e) {
                LeapLogger.logConfig("Invalid project config in " + resourceFolder + ": " + e.getMessage());
            }
        }
        return result;
    }

    public WfxProfile getWfxProfile() {
        return wfxProfile;
    }

    public void setWfxProfile(WfxProfile wfxProfile) {
        this.wfxProfile = wfxProfile;
    }
}
