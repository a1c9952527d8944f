/*
 * Acts as a key-value store whose only effective write is putAll. The map is wrapped with the user
 * id and update time and sent through UserDataClient. It is sent only when the unique id was set
 * by the client; otherwise it is dropped. Inherited reads return the BasePrefs fixed values.
 */
package is.leap.android.core.data.repository.prefs;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.data.LeapCoreCache;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPropsSyncer extends BasePrefs {
  private final UserDataClient client;

  public UserPropsSyncer(UserDataClient client) {
    this.client = client;
  }

  private JSONObject buildUserPayload(JSONObject userProps) {
    JSONObject payload = new JSONObject();

    try {
      payload.put("properties", userProps);
      payload.put("id", LeapCoreCache.leapUID);
      // If "last_updated_at" is missing, get throws, which is caught, so the payload keeps
      // properties and id but has no updatedAt.
      payload.put("updatedAt", userProps.get("last_updated_at"));
    } catch (JSONException ignored) {
    }

    return payload;
  }

  @Override
  public void putAll(Map<String, ?> map) {
    if (!LeapSharedPref.getInstance().isUniqueIdSetByClient()) {
      return;
    }

    JSONObject userProps = new JSONObject(map);
    JSONObject payload = buildUserPayload(userProps);
    client.sendUserData(payload);
  }
}
