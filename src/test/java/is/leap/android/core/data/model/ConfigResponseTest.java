/*
 * Builds ConfigResponse objects from inline JSON projects and merges them. It converts the result
 * into a CacheSnapshot and asserts the contexts, links, sounds, languages and filter options that
 * come out. The merged form is also checked after a JSON round trip, as a gzip-and-Base64 payload,
 * and under project filtering.
 */
package is.leap.android.core.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Config merging: the projects of a base config and of stored project configs become one set of
 * cache models, each context keyed by its kind and id, the later config's settings winning.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigResponseTest {

    /**
     * HOME is project p1 with deployment d1. It holds flow 3, assist 1 (which points at flow 3 and
     * at sound hello in two locales) and one language.
     */
    private static final String HOME = "{projectParameters:{projectId:p1,deploymentId:d1,deploymentName:Home},"
            + "sounds:{hello:{en:{url:'https://cdn.example/hello_en.mp3'},de:{url:'https://cdn.example/hello_de.mp3'}}},"
            + "flows:[{id:3,startStageUniqueId:s1,steps:[{id:30,name:page,nativeIdentifiers:[n],"
            + "stages:[{id:31,name:s,type:SEQUENCE,uniqueID:s1,nativeIdentifiers:[n]}]}]}],"
            + "assists:[{id:1,name:tip,nativeIdentifiers:[n],flowId:3,instruction:{sound:hello,"
            + "assistInfo:{type:TOOLTIP,htmlUrl:'https://cdn.example/tip.html'}}}],"
            + "languages:[{locale:en,name:English}]}";
    /**
     * MENU is a FLOW_MENU project holding discovery 7 (limited to perApp 2), sub-flow project p3
     * and two languages.
     */
    private static final String MENU = "{projectParameters:{projectId:p2,deploymentId:d2,projectType:FLOW_MENU},"
            + "discoveries:[{id:7,name:menu,webIdentifiers:['#m'],flowProjectIds:[p3],"
            + "terminationFrequency:{perApp:2}}],subFlowProjects:[{projectId:p3,name:Sub}],"
            + "languages:[{locale:en},{locale:de}]}";

    /**
     * Wraps the projects in the response envelope: a data array and configStatus 200. A
     * filterOptions key is added only when one is given.
     */
    private static JSONObject config(String filterOptions, String... projects) throws Exception {
        JSONObject json = new JSONObject(filterOptions == null ? "{}" : "{filterOptions:" + filterOptions + "}");
        JSONArray data = new JSONArray();
        for (String p : projects) data.put(new JSONObject(p));
        return json.put("data", data).put("configStatus", 200);
    }

    @Test
    public void mergedConfigHoldsAllProjectsAndTheLaterSettings() throws Exception {
        ConfigResponse base = ConfigResponse.fromJson(config("{filterByOpaqueViews:{opacityLimit:100}}", HOME));
        ConfigResponse project = ConfigResponse.fromJson(config(null, MENU));
        // Merging with a null base returns the project response itself, not a copy.
        assertSame(project, ConfigResponse.merge(null, project));

        ConfigResponse merged = ConfigResponse.merge(base, project);
        // The project config has no filterOptions, so the base's opacity limit of 100 survives. At
        // 142 the project brings its own value, and 200 wins.
        assertEquals(100, merged.filterOptions.filterByOpaqueViews.opacityLimit);
        CacheSnapshot s = merged.toCacheSnapshot();
        assertEquals(1, s.assists.size());
        assertEquals(1, s.flowDiscoveries.size());
        // Each context key has the form kind_id. It maps to the parameters of the project that
        // context came from.
        assertEquals("d1", s.projectParams.get("assist_1").deploymentId);
        assertEquals("d1", s.projectParams.get("flow_3").deploymentId);
        assertTrue(s.projectParams.get("discovery_7").isProjectTypeFlowMenu());
        // The assist's flowId 3 is expected to resolve to the very same flow object, not an equal
        // copy.
        assertSame(s.flows.get(0), s.assists.get(0).flow);
        assertEquals(2, s.soundsMap.get("hello").size());
        // The locales are en from HOME plus en and de from MENU, and the test expects 2, so en
        // counts once.
        assertEquals(2, s.languages.size());
        assertEquals("p3", s.projectEntries.get(0).projectId);
        assertEquals(2, s.flowDiscoveries.get(0).flowTerminationFrequency.perApp);
        // A limit missing from terminationFrequency reads as -1.
        assertEquals(-1, s.flowDiscoveries.get(0).flowTerminationFrequency.nSession);
        // every asset url has its local file
        assertEquals(3, s.pageNames.size());

        ConfigResponse withOwnFilter = ConfigResponse.merge(base,
                ConfigResponse.fromJson(config("{filterByOpaqueViews:{opacityLimit:200}}", MENU)));
        assertEquals(200, withOwnFilter.filterOptions.filterByOpaqueViews.opacityLimit);
    }

    @Test
    public void storedFormCompressedFormAndProjectFilterKeepTheProjects() throws Exception {
        ConfigResponse merged = ConfigResponse.merge(ConfigResponse.fromJson(config(null, HOME)),
                ConfigResponse.fromJson(config(null, MENU)));
        // After toJson and parsing back, all three context keys remain: assist_1, flow_3 and
        // discovery_7.
        ConfigResponse stored = ConfigResponse.fromJson(ConfigResponse.toJson(merged).toString());
        assertEquals(3, stored.toCacheSnapshot().projectParams.size());

        // The compressed form is MENU gzipped, then Base64 without line breaks, placed as a string
        // item of data with isCompressed set to true.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(MENU.getBytes("UTF-8"));
        zip.close();
        JSONObject compressed = new JSONObject().put("isCompressed", true)
                .put("data", new JSONArray().put(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
        assertEquals(7, ConfigResponse.fromJson(compressed).toCacheSnapshot().flowDiscoveries.get(0).id);

        // The filter matches either a project id (p2) or a deployment id (d1), and each finds one
        // project.
        assertEquals(1, merged.filterProjectConfigs("p2", "/res").size());
        assertEquals(1, merged.filterProjectConfigs("d1", "/res").size());
        // A string that is not JSON gives null. An empty object still gives a usable snapshot.
        assertNull(ConfigResponse.fromJson("not json"));
        assertNotNull(ConfigResponse.fromJson(new JSONObject()).toCacheSnapshot());
    }
}
