/*
 * Parses a tagged-events block made of an events array of arrays, where each inner array becomes a
 * list of TaggedEvent, plus an action string.
 */
package is.leap.android.core.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaggedEvents {

    public TaggedEvents(List<List<TaggedEvent>> events, String action) {
    }

    public static TaggedEvents fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray eventsJsonArray = jsonObject.optJSONArray("events");
        // A missing or empty events array makes the whole block null rather than an empty
        // instance.
        if (eventsJsonArray == null || eventsJsonArray.length() == 0) {
            return null;
        }
        List<List<TaggedEvent>> list = parseEvents(eventsJsonArray);
        String action = jsonObject.optString("action");
        return new TaggedEvents(list, action);
    }

    private static List<List<TaggedEvent>> parseEvents(JSONArray jsonArray) {
        List<List<TaggedEvent>> events = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            List<TaggedEvent> eventList = new ArrayList<>();
            JSONArray eventsJsonArray = jsonArray.optJSONArray(i);
            // Entries that are not arrays are dropped entirely, but an inner array with no objects
            // still adds an empty list, so [[{...}], 5, []] gives two lists.
            if (eventsJsonArray != null) {
                for (int j = 0; j < eventsJsonArray.length(); j++) {
                    JSONObject eventJson = eventsJsonArray.optJSONObject(j);
                    // Non-object items inside an inner array are skipped.
                    if (eventJson != null) {
                        TaggedEvent taggedEvent = TaggedEvent.fromJson(eventJson);
                        eventList.add(taggedEvent);
                    }
                }
                events.add(eventList);
            }
        }
        return events;
    }
}
