/*
 * Subclasses override only the methods they need. Reads ignore the caller's default: getInt gives
 * -1, getBoolean false, and the other getters null. putAll is not provided here, so every concrete
 * subclass must implement it.
 */
package is.leap.android.core.data.repository.prefs;

import java.util.Map;
import java.util.Set;

/**
 * Default no-op implementation of the {@link KeyValueStore} interface
 */
public abstract class BasePrefs implements KeyValueStore {
    @Override public Set<String> getStringSet(String key, Set<String> defValues) {
        return null;
    }

    @Override public void clear() {

    }

    @Override public void remove(String key) {

    }

    @Override public void putInt(String key, int val) {

    }

    @Override public void putString(String key, String val) {

    }

    @Override public void putBoolean(String key, boolean val) {

    }

    @Override public int getInt(String key, int defVal) {
        // Returns -1 even when defVal is different, for example getInt(k, 0) gives -1.
        return -1;
    }

    @Override public String getString(String key, String defVal) {
        return null;
    }

    @Override public Map<String, ?> getAll() {
        return null;
    }

    @Override public void putStringSet(String key, Set<String> defValues) {

    }

    @Override public boolean getBoolean(String key, boolean defVal) {
        return false;
    }
}
