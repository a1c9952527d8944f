/*
 * Parses Targeting JSON with three segments and calls getUpdatedSegments with string and long user
 * properties. The first test checks the OR-of-AND matching, and the second checks which matching
 * segments count as changed against a previous Targeting and a map of known timestamps.
 * removeInvalidSegments is then checked to drop the entries of segments that no longer match.
 */
package is.leap.android.core.data.model.h0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Segment targeting of the self-hosted path: a segment holds when any of its blocks has no
 * violated rule; changed or first-seen matching segments are the ones to download.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetingTest {

    /**
     * Builds one rule as JSON. The value is always quoted as a string, and a unit is added only
     * when given.
     */
    private static String rule(String type, String key, String op, String value, String unit) {
        return "{id:r,name:r,propertyType:DEFAULT,propertyKey:" + key + ",dataType:" + type + ",operator:" + op
                + ",value:'" + value + "'" + (unit == null ? "" : ",unit:" + unit) + "}";
    }

    /**
     * Segment s1 has two OR blocks, s2 needs appVersionCode of at least 10, and s3 has no blocks.
     * The two parameters set the lastUpdatedAt of s1 and s2, while s3 always has '1'.
     */
    private static Targeting targeting(String deTs, String newUsersTs) throws JSONException {
        return Targeting.fromJson("{projects:[],segments:["
                // German users, or users past 3 sessions and 2 hours since install
                + "{segmentId:s1,configPath:'/c/de.json',lastUpdatedAt:'" + deTs + "',orBlocks:["
                + "{rules:[" + rule("STRING", "country", "IS", "de", null) + "]},"
                + "{rules:[" + rule("INTEGER", "sessionCount", "GREATER_THAN", "3", null) + ","
                + rule("TIME", "timeElapsedSinceFirstInstall", "TIME_ELAPSED_GREATER_THAN", "2", "Hours") + "]}]},"
                + "{segmentId:s2,configPath:'/c/new.json',lastUpdatedAt:'" + newUsersTs + "',orBlocks:["
                + "{rules:[" + rule("APP_VERSION_CODE", "appVersionCode", "GREATER_THAN_OR_EQUAL_TO", "10", null) + "]}]},"
                + "{segmentId:s3,configPath:'/c/all.json',lastUpdatedAt:'1'}]}");
    }

    /**
     * The long properties are keyed by the propertyKey that the rules name.
     */
    private static Map<String, Long> longs(long sessions, long sinceInstall, long versionCode) {
        Map<String, Long> map = new HashMap<>();
        map.put("sessionCount", sessions);
        map.put("timeElapsedSinceFirstInstall", sinceInstall);
        map.put("appVersionCode", versionCode);
        return map;
    }

    @Test
    public void segmentMatchesWhenAnyBlockHoldsWithAllItsRules() throws JSONException {
        // Each call below passes null as the previous Targeting and an empty known map, and every
        // matching segment is returned.
        Targeting t = targeting("1", "1");
        Map<String, String> none = Collections.emptyMap();
        Map<String, String> german = Collections.singletonMap("country", "de");

        // first block by the string rule; a segment without blocks always matches
        assertEquals(setOf("/c/de.json", "/c/all.json"), t.getUpdatedSegments(null, none, longs(1, 0, 9), german).keySet());
        // second block needs both rules: 2 hours is 7200 s
        assertEquals(setOf("/c/de.json", "/c/new.json", "/c/all.json"),
                t.getUpdatedSegments(null, none, longs(4, 7201, 10), none).keySet());
        // 7200 s is not greater than 2 hours, so the second block of s1 fails. Version 9 is below
        // 10, so s2 fails too, and only the blockless s3 remains.
        assertEquals(setOf("/c/all.json"), t.getUpdatedSegments(null, none, longs(4, 7200, 9), none).keySet());
        // a property the user does not have violates its rule
        assertEquals(setOf("/c/all.json"), t.getUpdatedSegments(null, none, new HashMap<String, Long>(), none).keySet());
    }

    @Test
    public void onlyChangedOrFirstSeenMatchingSegmentsAreUpdated() throws JSONException {
        Targeting old = targeting("1", "1");
        Targeting fetched = targeting("2", "1");
        // The known map is keyed by configPath and holds lastUpdatedAt, as the assertions below
        // read it.
        Map<String, String> known = new HashMap<>(old.segmentLastUpdated);
        Map<String, String> german = Collections.singletonMap("country", "de");

        // s1 changed from '1' to '2' and matches by country, so it is returned with '2'. s2
        // matches on version 10, but it is unchanged and known, so it is left out. s3 is also
        // unchanged and known.
        Map<String, String> updated = fetched.getUpdatedSegments(old, known, longs(1, 0, 10), german);
        assertEquals(Collections.singletonMap("/c/de.json", "2"), updated);

        known.remove("/c/new.json");
        // Once its path is removed from known, s2 counts as first seen and is returned with an
        // unchanged timestamp. s3 stays out.
        updated = fetched.getUpdatedSegments(old, known, longs(1, 0, 10), german);
        assertEquals(setOf("/c/de.json", "/c/new.json"), updated.keySet());

        // Version 9 no longer satisfies s2, so its entry is removed, while s1 still holds through
        // the country rule.
        fetched.removeInvalidSegments(longs(1, 0, 9), german);
        assertFalse(fetched.segmentLastUpdated.containsKey("/c/new.json"));
        assertTrue(fetched.segmentLastUpdated.containsKey("/c/de.json"));
    }

    private static java.util.Set<String> setOf(String... values) {
        return new java.util.HashSet<>(java.util.Arrays.asList(values));
    }
}
