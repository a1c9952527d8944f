/*
 * Buffers event JSON objects in memory, reports emptiness and fullness, and hands all of them over
 * at once through drain.
 */
package is.leap.android.core.analytics;

import is.leap.android.core.LeapLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class EventQueue {
  private final List<JSONObject> events = new ArrayList<>();
  private int maxSize = 5;

  public List<JSONObject> drain() {
    // Returns a copy and then empties the list, so later enqueues do not affect the returned
    // batch.
    List<JSONObject> all = new ArrayList<>(events);
    events.clear();
    return all;
  }

  void enqueue(JSONObject eventConfig) {
    events.add(eventConfig);
    LeapLogger.logAnalytics("append(): Queue size now: " + events.size());
  }

  public boolean isEmpty() {
    return events.isEmpty();
  }

  boolean isFull() {
    // Full at five or more, for example right after the fifth enqueue.
    return events.size() >= maxSize;
  }
}
