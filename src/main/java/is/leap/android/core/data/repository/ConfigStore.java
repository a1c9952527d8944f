package is.leap.android.core.data.repository;

import android.util.SparseBooleanArray;

import java.util.Map;
import java.util.Set;

/**
 * ConfigRepository uses getToken as the profile updatedAt. It calls putAll for profile properties
 * and settings on a 200 profile status, and clearAll on a 404.
 */
public interface ConfigStore {
    String getName();

    String getToken();

    Map<String, Boolean> getFlags();

    Set<String> getKeys();

    SparseBooleanArray getIntArrayFlags();

    SparseBooleanArray getFlagArray();

    SparseBooleanArray getOtherFlags();

    SparseBooleanArray getSelectedArray();

    int getOffset(int index);

    int getRange(int index);

    int getCounter(final int index);

    int getPageIndex(int index);

    int getPageSlot(int index);

    void setName(String name);

    void setKey(String key);

    void removeKey(String key);

    void setFlag(Integer index, boolean isSelected);

    void removeSelection(String targetingKey);

    void removeFlag(String stateName);

    void setCounter(int index, int count);

    void removeCounter(int index);

    void setRange(int index, int count);

    void setPageIndex(int index, int pageIndex);

    void setOffset(int index, int offset);

    void clearRanges();

    void setPageSlot(int index, int slot);

    void putAll(Map<String, Object> properties);

    void removeOffset(int index);

    void clearFlag(String targetingKey);

    void removeRange(int index);

    void flush();

    boolean isReady();

    void clearAll();

    void reset();

    boolean hasKey(String name);
}
