/*
 * Keeps the SDK's stored state in four private SharedPreferences files, reached through one
 * instance that init creates from the application context. getInstance returns null until init
 * runs, and the two static file getters throw in that case. Every write uses apply, so it is
 * asynchronous. JSON values are stored as strings, and every JSON reader returns null when the key
 * is missing or the text does not parse. Keys for each project or deployment are built by
 * appending the id to a fixed prefix.
 */
package is.leap.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's stored state: ids, session timing, the stored configs with their response headers,
 * offline projects, downloaded config paths and custom properties, in one preferences file.
 * Analytics, survey events and the user profile each have their own file.
 */
public class LeapSharedPref {
    private static final String PREFS = "leap_shared_pref";
    /**
     * Set once by init and never replaced.
     */
    private static LeapSharedPref instance;

    private final SharedPreferences prefs;
    private final SharedPreferences analyticsPrefs;
    private final SharedPreferences surveyPrefs;
    private final SharedPreferences userProfilePrefs;

    private LeapSharedPref(Context context) {
        // MODE_PRIVATE restricts all four files to this app.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        analyticsPrefs = context.getSharedPreferences("leap_analytics_pref", Context.MODE_PRIVATE);
        surveyPrefs = context.getSharedPreferences("leap_survey_analytics_pref", Context.MODE_PRIVATE);
        userProfilePrefs = context.getSharedPreferences("leap_user_profile_pref", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // Synchronized, so two threads cannot both create an instance; any later call is ignored,
        // even with another context. The application context keeps the instance from holding an
        // activity.
        if (instance == null) instance = new LeapSharedPref(context.getApplicationContext());
    }

    public static LeapSharedPref getInstance() {
        // Null until init has run.
        return instance;
    }

    public static SharedPreferences getAnalyticsSharedPref() {
        // Throws NullPointerException if init has not run; the survey getter below does the same.
        return instance.analyticsPrefs;
    }

    public static SharedPreferences getSurveyAnalyticsSharedPref() {
        return instance.surveyPrefs;
    }

    public SharedPreferences getUserProfileSharedPref() {
        return userProfilePrefs;
    }

    // ---- ids and keys ----

    public void saveLeapUniqueID(String id) {
        // apply writes in the background, so the value is readable at once but reaches the disk
        // later.
        prefs.edit().putString("leap_unique_id", id).apply();
    }

    public String getLeapUID() {
        return prefs.getString("leap_unique_id", null);
    }

    public void clearLeapID() {
        // Dropping the id also drops the client-set mark, so the two stay consistent.
        prefs.edit().remove("leap_unique_id").remove("unique_id_set_by_client").apply();
    }

    public void setUniqueIdByClient() {
        prefs.edit().putBoolean("unique_id_set_by_client", true).apply();
    }

    public boolean isUniqueIdSetByClient() {
        return prefs.getBoolean("unique_id_set_by_client", false);
    }

    public void setAPIKey(String apiKey) {
        prefs.edit().putString("leap_api_key", apiKey).apply();
    }

    public String getLeapApiKey() {
        return prefs.getString("leap_api_key", null);
    }

    public void setSelfHostedBaseUrl(String url) {
        prefs.edit().putString("self_hosted_base_url", url).apply();
    }

    public String getSelfHostedBaseUrl() {
        return prefs.getString("self_hosted_base_url", null);
    }

    public void setClientAppLocale(String locale) {
        prefs.edit().putString("client_app_locale", locale).apply();
    }

    public String getClientAppLocale() {
        return prefs.getString("client_app_locale", null);
    }

    // ---- session timing and device ----

    public void saveLastSessionOnPauseTime(long time) {
        prefs.edit().putLong("last_session_on_pause_time", time).apply();
    }

    /**
     * -1 when no pause was recorded.
     */
    public long getLastSessionOnPauseTime() {
        return prefs.getLong("last_session_on_pause_time", -1);
    }

    public void saveFirstSessionTimeStamp(long time) {
        prefs.edit().putLong("first_session_time", time).apply();
    }

    /**
     * -1 when the first session was not stamped.
     */
    public long getFirstSessionTime() {
        return prefs.getLong("first_session_time", -1);
    }

    public void saveTotalTimeSpentOnApp(long time) {
        prefs.edit().putLong("total_time_spent_on_app", time).apply();
    }

    public long getTotalTimeSpentOnApp() {
        // 0, not -1, when nothing was saved, so sums can start from it directly.
        return prefs.getLong("total_time_spent_on_app", 0);
    }

    public void saveSessionCount(int count) {
        prefs.edit().putInt("session_count", count).apply();
    }

    public int getSessionCount() {
        return prefs.getInt("session_count", 0);
    }

    public void saveDeviceLanguage(String language) {
        prefs.edit().putString("device_language", language).apply();
    }

    public String getDeviceLanguage() {
        return prefs.getString("device_language", null);
    }

    public void saveDeviceLanguageCode(String code) {
        prefs.edit().putString("device_language_code", code).apply();
    }

    public String getDeviceLanguageCode() {
        return prefs.getString("device_language_code", null);
    }

    // ---- custom properties ----

    public void saveCustomProps(String json) {
        prefs.edit().putString("leap_custom_properties", json).apply();
    }

    public String getLeapCustomProperties() {
        return prefs.getString("leap_custom_properties", null);
    }

    public void clearCustomProperties() {
        prefs.edit().remove("leap_custom_properties").apply();
    }

    // ---- stored configs and their response headers ----

    public void saveLeapConfiguration(String config) {
        prefs.edit().putString("leap_config", config).apply();
    }

    public JSONObject getLeapConfiguration() {
        return readJson("leap_config");
    }

    public void clearLeapConfig() {
        prefs.edit().remove("leap_config").apply();
    }

    public void saveLeapProjectConfiguration(String projectId, String config) {
        // The key is the prefix plus the id; a null id gives a key ending in "null".
        prefs.edit().putString("leap_project_config_" + projectId, config).apply();
    }

    public JSONObject getLeapProjectConfiguration(String projectId) {
        return readJson("leap_project_config_" + projectId);
    }

    public void clearProjectIdConfig(String projectId) {
        prefs.edit().remove("leap_project_config_" + projectId).apply();
    }

    public void saveConfigResponseHeaders(JSONObject headers) {
        writeJson("config_response_headers", headers);
    }

    public JSONObject getConfigResponseHeaders() {
        return readJson("config_response_headers");
    }

    public void clearConfigResponseHeaders() {
        prefs.edit().remove("config_response_headers").apply();
    }

    public void saveOfflineProjectConfigResponseHeaders(JSONObject headers) {
        writeJson("offline_config_response_headers", headers);
    }

    public JSONObject getOfflineProjectConfigResponseHeaders() {
        return readJson("offline_config_response_headers");
    }

    public void saveProjectConfigResponseHeaders(String projectId, JSONObject headers) {
        writeJson("project_config_response_headers_" + projectId, headers);
    }

    public JSONObject getProjectConfigResponseHeaders(String projectId) {
        return readJson("project_config_response_headers_" + projectId);
    }

    public void clearProjectConfigResponseHeaders(String projectId) {
        prefs.edit().remove("project_config_response_headers_" + projectId).apply();
    }

    public void saveDeploymentProjectParam(String deploymentId, JSONObject param) {
        writeJson("deployment_project_param_" + deploymentId, param);
    }

    public JSONObject getDeploymentProjectParam(String deploymentId) {
        return readJson("deployment_project_param_" + deploymentId);
    }

    public void removeDeploymentProjectParams(List<String> deploymentIds) {
        SharedPreferences.Editor editor = prefs.edit();
        // All removals share one editor and one apply, so they are written together.
        for (String id : deploymentIds) editor.remove("deployment_project_param_" + id);
        editor.apply();
    }

    // ---- offline projects ----

    public void saveOfflineSyncList(List<String> projectIds) {
        // An empty list is stored as "[]" and read back as an empty list, not null.
        prefs.edit().putString("offline_sync_list", new JSONArray(projectIds).toString()).apply();
    }

    /**
     * Null when none was saved.
     */
    public List<String> getOfflineSyncList() {
        String json = prefs.getString("offline_sync_list", null);
        if (json == null) return null;
        List<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // A parse error keeps the elements read so far; text that is not an array at all gives
            // an empty list.
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException ignored) {
        }
        return list;
    }

    public void resetOfflineProjectList() {
        // The offline project headers are removed together with the list.
        prefs.edit().remove("offline_sync_list").remove("offline_config_response_headers").apply();
    }

    // ---- downloaded config files (config path -> lastUpdatedAt) ----

    public void saveDownloadedConfigPathMap(Map<String, String> map) {
        // Stored as a JSON object from config path to its lastUpdatedAt value.
        writeJson("downloaded_config_path_map", new JSONObject(map));
    }

    public Map<String, String> getConfigPathMap() {
        return readStringMap("downloaded_config_path_map");
    }

    public void saveDownloadedProjectConfigPathMap(Map<String, String> map) {
        writeJson("downloaded_project_config_path_map", new JSONObject(map));
    }

    public Map<String, String> getProjectConfigPathMap() {
        return readStringMap("downloaded_project_config_path_map");
    }

    /**
     * Drops the user's stored config, its headers, the user profile and the client-set id mark.
     */
    public void logout() {
        // Logout keeps the unique id, API key, session timing, project configs and path maps.
        prefs.edit().remove("leap_config").remove("config_response_headers").remove("unique_id_set_by_client").apply();
        // The whole user profile file is emptied, not only some keys.
        userProfilePrefs.edit().clear().apply();
    }

    private void writeJson(String key, JSONObject json) {
        // A null JSONObject writes null, which SharedPreferences treats as removing the key.
        prefs.edit().putString(key, json == null ? null : json.toString()).apply();
    }

    private JSONObject readJson(String key) {
        String json = prefs.getString(key, null);
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object reads back as null, the same as a missing key.
            return null;
        }
    }

    private Map<String, String> readStringMap(String key) {
        JSONObject json = readJson(key);
        if (json == null) return null;
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String k = keys.next();
            // optString turns a non-string value into text. Example: {"a":5} becomes a map with
            // "a" to "5".
            map.put(k, json.optString(k));
        }
        return map;
    }
}
