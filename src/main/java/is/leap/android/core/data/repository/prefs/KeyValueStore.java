/*
 * Declares typed reads with a caller-supplied default, writes, removal, clearing and bulk read and
 * write. BasePrefs, SharedPrefsStore and UserPropsSyncer implement it.
 */
package is.leap.android.core.data.repository.prefs;

import java.util.Map;
import java.util.Set;

/**
 * Basically an abstract interface for storing key-val props
 */
public interface KeyValueStore {
    Set<String> getStringSet(String key, Set<String> defValues);

    void clear();

    void remove(String key);

    void putInt(String key, int val);

    void putString(String key, String val);

    void putBoolean(String key, boolean val);

    /**
     * The only method BasePrefs leaves abstract.
     */
    void putAll(Map<String, ?> map);

    int getInt(String key, int defVal);

    String getString(String key, String defVal);

    Map<String, ?> getAll();

    void putStringSet(String key, Set<String> valSet);

    boolean getBoolean(String key, boolean defVal);
}
