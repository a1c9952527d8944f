/*
 * Declares a store for per-user state: the selected language and whether one was chosen, a
 * last-updated stamp, completed projects and disabled deployment ids. It also holds int-keyed
 * counts and flags for assists and discoveries, exposed as SparseBooleanArray maps. Each item has
 * its own read and write methods, plus bulk putAll and clearAll. flush and syncToRemote take no
 * arguments, so their effect rests entirely on the implementation. shouldTrackTermination and
 * markTerminationTracked both take a project key.
 */
package is.leap.android.core.data.repository;

import android.util.SparseBooleanArray;

import java.util.Map;
import java.util.Set;

/**
 * ConfigRepository uses getLastUpdatedAt as the profile updatedAt. It calls putAll for profile
 * properties and settings on a 200 profile status, and clearAll on a 404.
 */
public interface ConfigStore {
    String getSelectedLanguage();

    String getLastUpdatedAt();

    Map<String, Boolean> getProjectCompletedMap();

    Set<String> getDisabledDeployments();

    SparseBooleanArray getDismissedByUserMap();

    SparseBooleanArray getMutedMap();

    SparseBooleanArray getFlowDiscoveredMap();

    SparseBooleanArray getCompletedMap();

    int getDismissCount(int assistId);

    int getPerAppCount(int discoveryId);

    int getDiscoveryDismissCount(final int discoveryId);

    int getDiscoverySessionCount(int discoveryId);

    int getSessionCount(int assistId);

    void addDisabledDeployment(String deploymentId);

    void saveSelectedLanguage(String language);

    void saveLastUpdatedAt(String lastUpdatedAt);

    void setMuted(Integer flowId, boolean muted);

    void markTerminationTracked(String projectKey);

    void removeDisabledDeployment(String deploymentId);

    void setDismissCount(int assistId, int count);

    void setFlowDiscovered(int discoveryId);

    void setSessionCount(int assistId, int count);

    void savePerAppCount(int discoveryId, int count);

    void saveSessionCount(int discoveryId, int count);

    void setLanguageSelected();

    void saveDismissCount(int discoveryId, int count);

    void putAll(Map<String, Object> properties);

    void setFlowCompleted(int discoveryId);

    void setProjectCompleted(String projectId);

    void setDismissedByUser(int discoveryId);

    void flush();

    boolean isLanguageNotSelected();

    void clearAll();

    void syncToRemote();

    boolean shouldTrackTermination(String projectKey);
}
