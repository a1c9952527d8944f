/*
 * Adapts SharedPreferences to KeyValueStore. One editor is created in the constructor and reused.
 * Each single write is applied at once with apply(), while putAll batches all its entries into one
 * apply(). Reads are wrapped so that any exception, such as a stored value of a different type,
 * returns the caller's default.
 */
package is.leap.android.core.data.repository.prefs;

import android.content.SharedPreferences;

import is.leap.android.core.util.JsonUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements {@link KeyValueStore} interface, backed by {@link SharedPreferences}
 */
public class SharedPrefsStore extends BasePrefs {
  private final SharedPreferences prefs;
  /**
   * Shared by all writes; each apply() commits whatever edits this editor holds at that moment.
   */
  private final SharedPreferences.Editor editor;

  public SharedPrefsStore(SharedPreferences prefs) {
    this.prefs = prefs;
    this.editor = this.prefs.edit();
  }

  /**
   * If the key holds a different type, getInt throws ClassCastException, and defVal is returned
   * instead.
   */
  private int readInt(String key, int defVal) {
    try {
      return prefs.getInt(key, defVal);
    } catch (Exception ignored) {
      return defVal;
    }
  }

  private String readString(String key, String defVal) {
    try {
      return prefs.getString(key, defVal);
    } catch (Exception ignored) {
      return defVal;
    }
  }

  private Set<String> readStringSet(String key, Set<String> defValues) {
    try {
      return prefs.getStringSet(key, defValues);
    } catch (Exception ignored) {
      return defValues;
    }
  }

  private boolean readBoolean(String key, boolean defVal) {
    try {
      return prefs.getBoolean(key, defVal);
    } catch (Exception ignored) {
      return defVal;
    }
  }

  @Override
  public Set<String> getStringSet(String key, Set<String> defValues) {
    return readStringSet(key, defValues);
  }

  @Override
  public void clear() {
    editor.clear().apply();
  }

  @Override
  public void remove(String key) {
    editor.remove(key).apply();
  }

  @Override
  public void putInt(String key, int val) {
    editor.putInt(key, val).apply();
  }

  @Override
  public void putString(String key, String val) {
    editor.putString(key, val).apply();
  }

  @Override
  public void putBoolean(String key, boolean val) {
    editor.putBoolean(key, val).apply();
  }

  /**
   * Values are dispatched by runtime type. Other types, including Double and null, are skipped
   * without notice. A JSONArray is stored as a string set, and if conversion fails that key is
   * skipped. A null or empty map writes nothing.
   */
  @Override public void putAll(Map<String, ?> map) {
    if (map != null && !map.isEmpty()) {
      for (String key : map.keySet()) {
        Object value = map.get(key);

        if (value instanceof String) {
          editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
          editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
          editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
          editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
          editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof JSONArray) {
          try {
            Set<String> toStringSet = JsonUtils.toStringSet((JSONArray) value);
            editor.putStringSet(key, toStringSet);
          } catch (JSONException ignored) {
          }
        }
      }
      // One apply() commits all entries put in the loop.
      editor.apply();
    }
  }

  @Override
  public int getInt(String key, int defVal) {
    return readInt(key, defVal);
  }

  @Override
  public String getString(String key, String defVal) {
    return readString(key, defVal);
  }

  @Override
  public Map<String, ?> getAll() {
    // Not wrapped like the other reads; it returns whatever SharedPreferences gives.
    return prefs.getAll();
  }

  @Override
  public void putStringSet(String key, Set<String> valSet) {
    editor.putStringSet(key, valSet).apply();
  }

  @Override
  public boolean getBoolean(String key, boolean defVal) {
    return readBoolean(key, defVal);
  }
}
