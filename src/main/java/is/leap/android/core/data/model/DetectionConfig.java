/*
 * Collects one screen's captured groups under their keys and, for each identifier kind, maps each
 * identifier value to the set of group keys that carry it. The constructor stores the root group.
 * Further groups and index entries are added through the put methods, and lookups turn keys back
 * into groups with getGroup and getGroups.
 */
package is.leap.android.core.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The captured view tree of one screen: its groups by key, and the group keys indexed by each
 * kind of identifier.
 */
public class DetectionConfig {
    private final Map<String, ContextGroup> groups = new HashMap<>();
    public final Map<String, Set<String>> contentDescMap = new HashMap<>();
    public final Map<String, Set<String>> classNameMap = new HashMap<>();
    public final Map<String, Set<String>> tagMap = new HashMap<>();
    public final Map<String, Set<String>> rIdMap = new HashMap<>();
    public final Map<String, Set<String>> assistIdMap = new HashMap<>();
    public final Map<String, Set<String>> textMap = new HashMap<>();

    public DetectionConfig(String rootKey, ContextGroup root) {
        groups.put(rootKey, root);
    }

    public ContextGroup getGroup(String key) {
        // A null key returns null without touching the map.
        return key == null ? null : groups.get(key);
    }

    /**
     * Keys with no group are skipped; a null list gives an empty one.
     */
    public List<ContextGroup> getGroups(List<String> keys) {
        List<ContextGroup> list = new ArrayList<>();
        if (keys == null) return list;
        // Results keep the order of the given keys.
        for (String key : keys) {
            ContextGroup group = groups.get(key);
            if (group != null) list.add(group);
        }
        return list;
    }

    public void putGroup(String key, ContextGroup group) {
        groups.put(key, group);
    }

    public void putResourceId(String id, String key) {
        put(rIdMap, id, key);
    }

    public void putAssistId(String id, String key) {
        put(assistIdMap, id, key);
    }

    public void putContentDesc(String contentDesc, String key) {
        put(contentDescMap, contentDesc, key);
    }

    public void putText(String text, String key) {
        put(textMap, text, key);
    }

    public void putTag(String tag, String key) {
        put(tagMap, tag, key);
    }

    /**
     * The first value for an identifier creates its set, and a repeated key is absorbed by the
     * set. Example: putText("OK", "0_1") then putText("OK", "0_3") gives textMap {"OK": {"0_1",
     * "0_3"}}.
     */
    private static void put(Map<String, Set<String>> map, String id, String key) {
        Set<String> keys = map.get(id);
        if (keys == null) {
            keys = new HashSet<>();
            map.put(id, keys);
        }
        keys.add(key);
    }
}
