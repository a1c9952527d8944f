/*
 * Models a targeting segment as a list of OR blocks, where every rule in a block must hold.
 * matches returns true as soon as one block has no violated rule. isUpdatedFrom compares
 * last-updated markers so that Targeting can detect changed segments by config path.
 */
package is.leap.android.core.data.model.h0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import is.leap.android.core.LeapLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Segment {
    final String segmentId;

    final String configPath;
    public final String lastUpdatedAt;
    private final List<OrBlock> orBlocks;

    private Segment(String segmentId, List<OrBlock> orBlocks, String configPath, String lastUpdatedAt) {
        this.segmentId = segmentId;
        this.orBlocks = orBlocks;
        this.configPath = configPath;
        this.lastUpdatedAt = lastUpdatedAt;
    }

    static Segment fromJson(JSONObject json) throws JSONException {
        String segmentId = json.getString("segmentId");
        JSONArray orBlocksJsonArray = json.optJSONArray("orBlocks");
        List<OrBlock> orBlocks = new ArrayList<>();
        if (orBlocksJsonArray != null) {
            for (int index = 0; index < orBlocksJsonArray.length(); index++) {
                // Each array entry is cast to JSONObject, so a non-object entry throws
                // ClassCastException; a missing orBlocks array leaves the list empty.
                OrBlock block = OrBlock.fromJson((JSONObject) orBlocksJsonArray.get(index));
                orBlocks.add(block);
            }
        }
        String lastUpdatedAt = json.getString("lastUpdatedAt");
        String configPath = json.getString("configPath");
        return new Segment(segmentId, orBlocks, configPath, lastUpdatedAt);
    }

    boolean isUpdatedFrom(Segment previous) {
        // False when there is no previous segment or this segment has no marker of its own.
        return previous != null
                && lastUpdatedAt != null
                && !lastUpdatedAt.equals(previous.lastUpdatedAt);
    }

    boolean matches(Map<String, Long> customValues, Map<String, String> defaultValues) {
        // A segment with no blocks matches any values.
        if (orBlocks == null || orBlocks.isEmpty()) {
            return true;
        }
        for (OrBlock orBlock : orBlocks) {
            // Rules within a block are ANDed and blocks are ORed. For example, with blocks [A
            // fails, B passes] the loop reaches B and returns true, while if every block fails the
            // result is false.
            boolean valid = true;
            for (Rule rule : orBlock.rules) {
                boolean invalid = rule.isViolated(customValues, defaultValues);
                if (invalid) {
                    LeapLogger.logConfig("Invalid Segment : ID : " + segmentId + " : Wrong rule : " + rule);
                    valid = false;
                    break;
                }
            }
            if (valid) {
                LeapLogger.logConfig("Valid Segment : ID : " + segmentId);
                return true;
            }
        }
        return false;
    }

}
