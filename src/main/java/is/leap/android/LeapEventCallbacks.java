package is.leap.android;

import java.util.Map;

/**
 * Set by the app to receive every analytics event the SDK records, as its properties.
 */
public interface LeapEventCallbacks {
    void onEvent(Map<String, String> event);
}
