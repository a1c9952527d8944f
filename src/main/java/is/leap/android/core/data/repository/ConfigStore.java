package is.leap.android.core.data.repository;

import android.util.SparseBooleanArray;

import java.util.Map;
import java.util.Set;

/**
 * ConfigRepository uses getToken as the profile updatedAt. It calls putAll for profile properties
 * and settings on a 200 profile status, and clearAll on a 404.
 */
public interface ConfigStore {
    String getSelectedLanguage();

    String getToken();

    Map<String, Boolean> getProjectCompletedMap();

    Set<String> getDisabledDeployments();

    SparseBooleanArray getDismissedByUserMap();

    SparseBooleanArray getMutedMap();

    SparseBooleanArray getFlowDiscoveredMap();

    SparseBooleanArray getCompletedMap();

    int getDismissCount(int index);

    int getPerAppCount(int index);

    int getDiscoveryDismissCount(final int index);

    int getDiscoverySessionCount(int index);

    int getSessionCount(int index);

    void setName(String name);

    void saveSelectedLanguage(String key);

    void removeKey(String key);

    void setMuted(Integer index, boolean isSelected);

    void markTerminationTracked(String targetingKey);

    void removeDisabledDeployment(String stateName);

    void setDismissCount(int index, int count);

    void setFlowDiscovered(int index);

    void setSessionCount(int index, int count);

    void savePerAppCount(int index, int pageIndex);

    void saveSessionCount(int index, int offset);

    void setLanguageSelected();

    void saveDismissCount(int index, int slot);

    void putAll(Map<String, Object> properties);

    void setFlowCompleted(int index);

    void setProjectCompleted(String targetingKey);

    void setDismissedByUser(int index);

    void flush();

    boolean isLanguageNotSelected();

    void clearAll();

    void reset();

    boolean shouldTrackTermination(String name);
}
