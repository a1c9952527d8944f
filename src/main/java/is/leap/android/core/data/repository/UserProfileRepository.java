package is.leap.android.core.data.repository;

import android.util.SparseBooleanArray;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.repository.prefs.KeyValueStore;
import is.leap.android.core.util.AppUtils;
import is.leap.android.core.util.JsonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps two key-value stores: every read and write goes to localStore, and reset() copies the
 * whole local store into remoteStore after each change that actually alters a value.
 */
public class UserProfileRepository implements ConfigStore {

    private final KeyValueStore localStore;
    private final KeyValueStore remoteStore;

    public UserProfileRepository(
            KeyValueStore remoteStore,
            KeyValueStore localStore
    ) {
        this.remoteStore = remoteStore;
        this.localStore = localStore;
    }

    // ==============================
    // Core helpers
    // ==============================

    private JSONObject readJsonObject(String key) {
        return parseJson(
                localStore.getString(key, null)
        );
    }

    /**
     * Returns null both for a missing value and for text that is not a JSON object, so callers
     * cannot tell the two apart.
     */
    private JSONObject parseJson(String json) {
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sets flagKey to true inside the JSON object stored under key. A missing or unparseable
     * stored object is replaced by a new one, so malformed data is overwritten. Nothing is written
     * if the flag is already true.
     */
    private void markFlagInJson(String key, String flagKey) {
        JSONObject obj = readJsonObject(key);
        if (obj == null) obj = new JSONObject();

        if (!obj.optBoolean(flagKey)) {
            try {
                obj.put(flagKey, true);
            } catch (JSONException ignored) {}
            localStore.putString(key, obj.toString());
        }
    }

    /**
     * Yields an empty array when the stored JSON cannot be converted.
     */
    private SparseBooleanArray readSparseBooleanArray(String key) {
        JSONObject obj = readJsonObject(key);
        try {
            return JsonUtils.toSparseBooleanArray(obj);
        } catch (JSONException e) {
            return new SparseBooleanArray();
        }
    }

    private String discoveryFrequencyKey(int discoveryId) {
        return "discovery_per_app_frequency_" + discoveryId;
    }

    // ==============================
    // ConfigStore implementation
    // ==============================

    @Override
    public int getDiscoveryDismissCount(int expId) {
        String key = "n_dismissed_by_user_" + expId;
        return localStore.getInt(key, -1);
    }

    /**
     * getOffset reads the same key written below, so an unchanged value skips both the write and
     * the sync.
     */
    @Override
    public void setDismissCount(int expId, int value) {
        int current = getDismissCount(expId);
        if (current == value) return;

        String key = "n_dismiss_by_user_assist_frequency_" + expId;
        localStore.putInt(key, value);
        reset();
    }

    @Override
    public void saveSelectedLanguage(String key) {
        String existing = getSelectedLanguage();
        if (existing != null && existing.equals(key)) return;

        localStore.putString("language_selected", key);
        reset();
    }

    @Override
    public String getSelectedLanguage() {
        return localStore.getString("language_selected", null);
    }

    @Override
    public boolean isLanguageNotSelected() {
        return !localStore.getBoolean("is_language_selected", false);
    }

    @Override
    public void setProjectCompleted(String type) {
        Map<String, Boolean> disabledTypes = getProjectCompletedMap();

        if (disabledTypes.containsKey(type)
                && disabledTypes.get(type) != null
                && disabledTypes.get(type)) {
            return;
        }

        markFlagInJson("project_completed", type);
        reset();
    }

    @Override
    public void removeDisabledDeployment(String type) {
        Set<String> experiences = getDisabledDeployments();
        // With no stored set there is nothing to remove, and no sync happens.
        if (experiences == null) return;

        experiences.remove(type);
        localStore.putStringSet("perm_disabled_project_list", experiences);
        LeapLogger.log("clearDisabledExpProject : " + type);
        reset();
    }

    @Override
    public Map<String, Boolean> getProjectCompletedMap() {
        JSONObject obj = readJsonObject("project_completed");
        try {
            return JsonUtils.toBooleanMap(obj);
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    @Override
    public SparseBooleanArray getMutedMap() {
        return readSparseBooleanArray("project_muted");
    }

    @Override
    public void setMuted(Integer projectId, boolean val) {
        JSONObject json = readJsonObject("project_muted");
        if (json == null) json = new JSONObject();

        try {
            String key = String.valueOf(projectId);
            boolean hasKey = json.has(key);
            boolean currentValue = json.optBoolean(key);

            if (hasKey && (currentValue == val)) return;

            json.put(key, val);
        } catch (JSONException ignored) {}

        localStore.putString("project_muted", json.toString());
        reset();
    }

    @Override
    public void saveSessionCount(int projectId, int val) {
        int existing = getDiscoverySessionCount(projectId);

        if (existing == val) return;

        String key = "n_session_frequency_" + projectId;
        localStore.putInt(key, val);
        reset();
    }

    @Override
    public int getDismissCount(int experienceId) {
        String key = "n_dismiss_by_user_assist_frequency_" + experienceId;
        return localStore.getInt(key, 0);
    }

    @Override
    public int getPerAppCount(int discoveryId) {
        String key = discoveryFrequencyKey(discoveryId);
        return localStore.getInt(key, -1);
    }

    @Override
    public void setSessionCount(int discoveryId, int val) {
        int existing = getSessionCount(discoveryId);
        if (existing == val) return;

        String key = "n_session_assist_frequency_" + discoveryId;
        localStore.putInt(key, val);
        reset();
    }

    @Override
    public int getDiscoverySessionCount(int discoveryId) {
        String key = "n_session_frequency_" + discoveryId;
        return localStore.getInt(key, -1);
    }

    @Override
    public void savePerAppCount(int discoveryId, int value) {
        int existing = getPerAppCount(discoveryId);
        if (existing == value) return;

        String key = discoveryFrequencyKey(discoveryId);
        localStore.putInt(key, value);
        reset();
    }

    @Override
    public int getSessionCount(int discoveryId) {
        String key = "n_session_assist_frequency_" + discoveryId;
        return localStore.getInt(key, 0);
    }

    @Override
    public void saveDismissCount(int discoveryId, int value) {
        int existing = getDiscoveryDismissCount(discoveryId);
        if (existing == value) return;

        String key = "n_dismissed_by_user_" + discoveryId;
        localStore.putInt(key, value);
        reset();
    }

    @Override
    public SparseBooleanArray getCompletedMap() {
        return readSparseBooleanArray("flow_completed");
    }

    @Override
    public void setFlowCompleted(int experienceId) {
        String experienceIdValue = String.valueOf(experienceId);
        SparseBooleanArray array = getCompletedMap();

        // Skips when the id is already recorded as true, so no redundant sync happens.
        if (array.indexOfKey(experienceId) != -1 && array.get(experienceId)) return;

        markFlagInJson("flow_completed", experienceIdValue);
        reset();
    }

    @Override
    public void flush() {
        localStore.remove("project_completed");
    }

    @Override
    public SparseBooleanArray getFlowDiscoveredMap() {
        return readSparseBooleanArray("flow_discovered");
    }

    @Override
    public void setName(String type) {
        Set<String> disabledTypes = getDisabledDeployments();
        // The first call starts a new set when none is stored yet.
        if (disabledTypes == null) disabledTypes = new HashSet<>();

        disabledTypes.add(type);
        localStore.putStringSet("perm_disabled_project_list", disabledTypes);
        LeapLogger.log("setDisabledAssistantExperience : " + disabledTypes);
        reset();
    }

    @Override
    public Set<String> getDisabledDeployments() {
        // A copy: the set SharedPreferences returns must not be changed.
        Set<String> deployments = localStore.getStringSet("perm_disabled_project_list", null);
        return deployments == null ? null : new HashSet<>(deployments);
    }

    @Override
    public void putAll(Map<String, Object> data) {
        localStore.putAll(data);
    }

    @Override
    public void clearAll() {
        localStore.clear();
    }

    @Override
    public SparseBooleanArray getDismissedByUserMap() {
        return readSparseBooleanArray("discovery_dismiss_by_user");
    }

    @Override
    public void setLanguageSelected() {
        if (!isLanguageNotSelected()) return;

        localStore.putBoolean("is_language_selected", true);
        reset();
    }

    @Override
    public void setFlowDiscovered(int discoveryId) {
        SparseBooleanArray assistantDiscoveryIds = getFlowDiscoveredMap();

        if (assistantDiscoveryIds.indexOfKey(discoveryId) != -1
                && assistantDiscoveryIds.get(discoveryId)) {
            return;
        }

        markFlagInJson("flow_discovered", String.valueOf(discoveryId));
        reset();
    }

    @Override
    public void setDismissedByUser(int expId) {
        SparseBooleanArray disabledExperienceIds = getDismissedByUserMap();

        if (disabledExperienceIds.indexOfKey(expId) != -1 && disabledExperienceIds.get(expId)) {
            return;
        }

        markFlagInJson("discovery_dismiss_by_user", String.valueOf(expId));
        reset();
    }

    @Override
    public void removeKey(String experienceId) {
        localStore.putString("last_updated_at", experienceId);
    }

    @Override
    public String getToken() {
        return localStore.getString("last_updated_at", null);
    }

    @Override
    public boolean shouldTrackTermination(String experienceId) {
        String key = "project_termination_event_" + experienceId;
        return !localStore.getBoolean(key, false);
    }

    @Override
    public void markTerminationTracked(String expId) {
        String key = "project_termination_event_" + expId;
        localStore.putBoolean(key, true);
        reset();
    }

    // ==============================
    // Reset / Sync
    // ==============================

    @Override
    public void reset() {
        if (LeapCoreCache.skipUserProfileSync) return;

        saveCurrentAppId();

        Map<String, ?> all = localStore.getAll();
        LeapLogger.log("dumpUserProfileData: " + all);

        remoteStore.putAll(all);
    }

    public void saveCurrentAppId() {
        removeKey(AppUtils.formatTimestamp((java.util.Date) null));
    }
}
