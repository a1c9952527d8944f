/*
 * Keeps per-user engagement state in a local key-value store and mirrors it into a remote one.
 * That state covers counts, completed, discovered, dismissed and muted flags, the language choice
 * and disabled deployments. Flag groups are stored as one JSON object string per key, with ids as
 * property names, and are read back through JsonUtils as a SparseBooleanArray or a Map. Most
 * setters first read the current value and return early when nothing would change. Otherwise they
 * write locally and call syncToRemote, which stamps last_updated_at and then copies every local
 * entry across.
 */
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
 * Wraps two key-value stores: every read and write goes to localStore, and syncToRemote() copies
 * the whole local store into remoteStore after each change that actually alters a value.
 */
public class UserProfileRepository implements ConfigStore {

    private final KeyValueStore localStore;
    /**
     * Written to only in syncToRemote and never read here, so all lookups see local values alone.
     */
    private final KeyValueStore remoteStore;

    /**
     * The remote store comes first and the local store second, so swapped arguments at a call site
     * would make reads and writes hit the remote store.
     */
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
        // Gives null both when the key is absent and when its string is not valid JSON, so callers
        // treat corrupt data like missing data.
        return parseJson(
                localStore.getString(key, null)
        );
    }

    private JSONObject parseJson(String json) {
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sets one id to true inside the JSON object stored under key, starting from an empty object
     * when nothing readable is stored. It writes back only when the flag was not already true, so
     * repeated calls do not rewrite the string. An unparseable stored value is replaced by an
     * object holding just this flag.
     */
    private void markFlagInJson(String key, String flagKey) {
        JSONObject json = readJsonObject(key);
        if (json == null) json = new JSONObject();

        if (!json.optBoolean(flagKey)) {
            try {
                // put declares JSONException; it is swallowed, and the write below still runs with
                // whatever the object holds.
                json.put(flagKey, true);
            } catch (JSONException ignored) {}
            localStore.putString(key, json.toString());
        }
    }

    /**
     * If JsonUtils throws, an empty array comes back, so callers such as setFlowCompleted can call
     * indexOfKey on the result without a null check.
     */
    private SparseBooleanArray readSparseBooleanArray(String key) {
        JSONObject json = readJsonObject(key);
        try {
            return JsonUtils.toSparseBooleanArray(json);
        } catch (JSONException e) {
            return new SparseBooleanArray();
        }
    }

    /**
     * Shared by getPerAppCount and savePerAppCount so both address one entry; id 7 gives
     * "discovery_per_app_frequency_7".
     */
    private String discoveryFrequencyKey(int discoveryId) {
        return "discovery_per_app_frequency_" + discoveryId;
    }

    // ==============================
    // ConfigStore implementation
    // ==============================

    @Override
    public int getDiscoveryDismissCount(int discoveryId) {
        String key = "n_dismissed_by_user_" + discoveryId;
        // Discovery counts default to -1 when never stored, while assist counts default to 0.
        // Because saveDismissCount compares with this value, saving -1 for an unstored id writes
        // nothing.
        return localStore.getInt(key, -1);
    }

    /**
     * getDismissCount reads the same key written below, so an unchanged value skips both the write
     * and the sync.
     */
    @Override
    public void setDismissCount(int assistId, int count) {
        // Unlike the discovery variant, the default here is 0, so setDismissCount(id, 0) on an id
        // never stored neither writes nor syncs.
        int current = getDismissCount(assistId);
        if (current == count) return;

        String key = "n_dismiss_by_user_assist_frequency_" + assistId;
        localStore.putInt(key, count);
        syncToRemote();
    }

    @Override
    public void saveSelectedLanguage(String language) {
        String existing = getSelectedLanguage();
        // Null-safe comparison: saving null when nothing is stored still writes and syncs, because
        // existing is null.
        if (existing != null && existing.equals(language)) return;

        localStore.putString("language_selected", language);
        syncToRemote();
    }

    @Override
    public String getSelectedLanguage() {
        return localStore.getString("language_selected", null);
    }

    @Override
    public boolean isLanguageNotSelected() {
        // This boolean lives under its own key; saveSelectedLanguage never sets it, and only
        // setLanguageSelected turns it on.
        return !localStore.getBoolean("is_language_selected", false);
    }

    @Override
    public void setProjectCompleted(String projectId) {
        Map<String, Boolean> completedProjects = getProjectCompletedMap();

        // The early return needs a stored Boolean true. A missing entry or one holding false is
        // rewritten to true, and the null check keeps the unboxing in the third condition from
        // failing.
        if (completedProjects.containsKey(projectId)
                && completedProjects.get(projectId) != null
                && completedProjects.get(projectId)) {
            return;
        }

        markFlagInJson("project_completed", projectId);
        syncToRemote();
    }

    @Override
    public void removeDisabledDeployment(String deploymentId) {
        Set<String> deployments = getDisabledDeployments();
        // With no stored set there is nothing to remove, so no write or sync happens.
        if (deployments == null) return;

        deployments.remove(deploymentId);
        // Written back and synced even when the id was not in the set.
        localStore.putStringSet("perm_disabled_project_list", deployments);
        LeapLogger.log("clearDisabledExpProject : " + deploymentId);
        syncToRemote();
    }

    @Override
    public Map<String, Boolean> getProjectCompletedMap() {
        JSONObject json = readJsonObject("project_completed");
        try {
            // json may be null when nothing is stored; JsonUtils decides the result for that case,
            // and only a JSONException falls back to an empty map.
            return JsonUtils.toBooleanMap(json);
        } catch (JSONException e) {
            return new HashMap<>();
        }
    }

    @Override
    public SparseBooleanArray getMutedMap() {
        return readSparseBooleanArray("project_muted");
    }

    @Override
    public void setMuted(Integer flowId, boolean muted) {
        // Unlike the flag helpers, this stores false as well as true. A null flowId becomes the
        // key "null" through String.valueOf(Object).
        JSONObject json = readJsonObject("project_muted");
        if (json == null) json = new JSONObject();

        try {
            String key = String.valueOf(flowId);
            boolean hasKey = json.has(key);
            boolean currentValue = json.optBoolean(key);

            // hasKey is needed because optBoolean reports false for a missing key. With no entry
            // and muted=false, the value is still written as an explicit false and synced.
            if (hasKey && (currentValue == muted)) return;

            json.put(key, muted);
        } catch (JSONException ignored) {}

        localStore.putString("project_muted", json.toString());
        syncToRemote();
    }

    @Override
    public void saveSessionCount(int discoveryId, int count) {
        // Compared against the -1 default of getDiscoverySessionCount, so saving -1 for an
        // unstored id does nothing.
        int existing = getDiscoverySessionCount(discoveryId);

        if (existing == count) return;

        String key = "n_session_frequency_" + discoveryId;
        localStore.putInt(key, count);
        syncToRemote();
    }

    @Override
    public int getDismissCount(int assistId) {
        String key = "n_dismiss_by_user_assist_frequency_" + assistId;
        // Assist dismiss count; the default of 0 differs from the -1 used by the discovery
        // counters.
        return localStore.getInt(key, 0);
    }

    @Override
    public int getPerAppCount(int discoveryId) {
        String key = discoveryFrequencyKey(discoveryId);
        return localStore.getInt(key, -1);
    }

    @Override
    public void setSessionCount(int assistId, int count) {
        // getSessionCount defaults to 0, so saving 0 for an unstored assist id is skipped.
        int existing = getSessionCount(assistId);
        if (existing == count) return;

        String key = "n_session_assist_frequency_" + assistId;
        localStore.putInt(key, count);
        syncToRemote();
    }

    @Override
    public int getDiscoverySessionCount(int discoveryId) {
        String key = "n_session_frequency_" + discoveryId;
        return localStore.getInt(key, -1);
    }

    @Override
    public void savePerAppCount(int discoveryId, int count) {
        int existing = getPerAppCount(discoveryId);
        if (existing == count) return;

        String key = discoveryFrequencyKey(discoveryId);
        localStore.putInt(key, count);
        syncToRemote();
    }

    @Override
    public int getSessionCount(int assistId) {
        String key = "n_session_assist_frequency_" + assistId;
        return localStore.getInt(key, 0);
    }

    @Override
    public void saveDismissCount(int discoveryId, int count) {
        int existing = getDiscoveryDismissCount(discoveryId);
        if (existing == count) return;

        String key = "n_dismissed_by_user_" + discoveryId;
        localStore.putInt(key, count);
        syncToRemote();
    }

    @Override
    public SparseBooleanArray getCompletedMap() {
        return readSparseBooleanArray("flow_completed");
    }

    @Override
    public void setFlowCompleted(int discoveryId) {
        String discoveryIdValue = String.valueOf(discoveryId);
        SparseBooleanArray completed = getCompletedMap();

        // Returns only when the id is present and true; in every other case markFlagInJson writes
        // the flag and a sync follows.
        if (completed.indexOfKey(discoveryId) != -1 && completed.get(discoveryId)) return;

        markFlagInJson("flow_completed", discoveryIdValue);
        syncToRemote();
    }

    @Override
    public void flush() {
        // Drops the completed-projects map locally without calling syncToRemote, and without
        // stamping last_updated_at.
        localStore.remove("project_completed");
    }

    @Override
    public SparseBooleanArray getFlowDiscoveredMap() {
        return readSparseBooleanArray("flow_discovered");
    }

    @Override
    public void addDisabledDeployment(String deploymentId) {
        Set<String> deployments = getDisabledDeployments();
        // The first add creates the stored set.
        if (deployments == null) deployments = new HashSet<>();

        deployments.add(deploymentId);
        localStore.putStringSet("perm_disabled_project_list", deployments);
        LeapLogger.log("setDisabledAssistantExperience : " + deployments);
        syncToRemote();
    }

    @Override
    public Set<String> getDisabledDeployments() {
        // A copy: the set SharedPreferences returns must not be changed.
        Set<String> deployments = localStore.getStringSet("perm_disabled_project_list", null);
        // Returns null when nothing was ever stored; callers in this class check for that before
        // use.
        return deployments == null ? null : new HashSet<>(deployments);
    }

    @Override
    public void putAll(Map<String, Object> data) {
        // Local only: no last_updated_at stamp and no sync, the same as clearAll below.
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
        // Already flagged, so the write and the sync are skipped.
        if (!isLanguageNotSelected()) return;

        localStore.putBoolean("is_language_selected", true);
        syncToRemote();
    }

    @Override
    public void setFlowDiscovered(int discoveryId) {
        SparseBooleanArray discovered = getFlowDiscoveredMap();

        if (discovered.indexOfKey(discoveryId) != -1
                && discovered.get(discoveryId)) {
            return;
        }

        markFlagInJson("flow_discovered", String.valueOf(discoveryId));
        syncToRemote();
    }

    @Override
    public void setDismissedByUser(int discoveryId) {
        SparseBooleanArray dismissed = getDismissedByUserMap();

        if (dismissed.indexOfKey(discoveryId) != -1 && dismissed.get(discoveryId)) {
            return;
        }

        markFlagInJson("discovery_dismiss_by_user", String.valueOf(discoveryId));
        syncToRemote();
    }

    @Override
    public void saveLastUpdatedAt(String lastUpdatedAt) {
        // No sync here: syncToRemote calls this through saveLastUpdatedAtNow, so syncing would
        // recurse.
        localStore.putString("last_updated_at", lastUpdatedAt);
    }

    @Override
    public String getLastUpdatedAt() {
        return localStore.getString("last_updated_at", null);
    }

    @Override
    public boolean shouldTrackTermination(String projectKey) {
        String key = "project_termination_event_" + projectKey;
        // Stays true for a project key until markTerminationTracked stores the flag.
        return !localStore.getBoolean(key, false);
    }

    @Override
    public void markTerminationTracked(String projectKey) {
        String key = "project_termination_event_" + projectKey;
        localStore.putBoolean(key, true);
        // There is no unchanged-value check here, so every call syncs.
        syncToRemote();
    }

    // ==============================
    // Sync
    // ==============================

    @Override
    public void syncToRemote() {
        // When the global switch is set, local writes already made stay local, and the timestamp
        // is not updated.
        if (LeapCoreCache.skipUserProfileSync) return;

        // The stamp is written before getAll, so the copied map carries the new last_updated_at.
        saveLastUpdatedAtNow();

        Map<String, ?> all = localStore.getAll();
        LeapLogger.log("dumpUserProfileData: " + all);

        // The whole local map is copied on every sync, not just the key that changed.
        remoteStore.putAll(all);
    }

    public void saveLastUpdatedAtNow() {
        // The cast picks the Date overload of formatTimestamp; the stored text is whatever that
        // overload returns for null.
        saveLastUpdatedAt(AppUtils.formatTimestamp((java.util.Date) null));
    }
}
