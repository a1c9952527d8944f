/*
 * Exercises ConfigManager against a hand-written ProjectDataRepository that records each call as a
 * string in calls and serves the test's settings map. The manager's sender lambda keeps the
 * callback it is given. Each test calls loadConfig or loadProject and then drives that callback
 * with onLoaded or onLocalLoaded. setUp turns on the cache's flag and sets the user property plan
 * to gold, which matches the gold segment's only rule. tearDown undoes both, because they are
 * static.
 */
package is.leap.android.core;

import static org.junit.Assert.assertEquals;

import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ProjectProps;
import is.leap.android.core.data.model.h0.Project;
import is.leap.android.core.data.model.h0.Targeting;
import is.leap.android.core.data.repository.ProjectDataRepository;
import is.leap.android.core.data.repository.SegmentationRepository;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Targeting decisions of the self-hosted path: which segment configs are synced, when Leap may
 * start from local configs only, and when a project's config is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * Holds only the latest callback; each load replaces it, so a test must reply before starting
     * the next load.
     */
    private SegmentationRepository.SegmentationCallback callback;
    private final List<String> calls = new ArrayList<>();
    /**
     * Stored config paths mapped to their lastUpdatedAt values; syncSettings does not write back
     * here, so the tests fill it by hand.
     */
    private final Map<String, String> settings = new HashMap<>();
    private final ProjectDataRepository.DoneListener done = () -> { };
    private ConfigManager manager;

    private final ProjectDataRepository repository = new ProjectDataRepository() {
        @Override public void loadProject(ProjectCallback cb, ProjectProps props) { calls.add("fetch project"); }
        @Override public void loadProjectWithCallback(ProjectCallback cb, ProjectProps props, Project project) {
            calls.add("project " + project.projectId);
        }
        @Override public void loadProjectWithOptions(ProjectCallback cb, ProjectProps props, boolean updated, Project project) {
            calls.add("project " + project.projectId + " updated " + updated);
        }
        @Override public void onLogout() { }
        @Override public void saveSession(Targeting target) { }
        @Override public void clearSession(Targeting target) { }
        @Override public void fetchConfigForUserId(StateListener listener) { }
        @Override public void fetchConfig(StateListener listener) { calls.add("fetch config"); }
        @Override public void fetchOfflineConfig(OfflineConfigListener listener, List<String> ids) { }
        @Override public Map<String, String> getSettings() { return settings; }
        @Override public void syncSettings(DoneListener listener, Map<String, String> changes) {
            // A TreeMap orders the changes by key, so the recorded string does not depend on hash
            // order.
            calls.add("sync " + new TreeMap<>(changes));
        }
        // Recorded as "done": the call made when the manager starts from what is already stored.
        @Override public void loadCachedSettings(DoneListener listener) { calls.add("done"); }
    };

    /**
     * p1 is the only project, and both p1 and the gold segment take the argument as their
     * lastUpdatedAt; the "all" segment stays at '1' and has no rules.
     */
    private static Targeting targeting(String goldUpdatedAt) throws JSONException {
        return Targeting.fromJson("{projects:[{projectId:p1,configPath:'/p1.json',lastUpdatedAt:'" + goldUpdatedAt + "'}],segments:["
                + "{segmentId:all,configPath:'/all.json',lastUpdatedAt:'1',orBlocks:[]},"
                + "{segmentId:gold,configPath:'/gold.json',lastUpdatedAt:'" + goldUpdatedAt + "',orBlocks:[{rules:["
                + "{id:r1,name:plan,propertyType:CUSTOM,propertyKey:plan,dataType:STRING,operator:IS,value:gold}]}]}]}");
    }

    @Before
    public void setUp() {
        // The message is ignored; only the callback is kept for the test to drive.
        manager = new ConfigManager((message, cb) -> callback = cb, repository);
        LeapCoreCache.isWhatfixEnabled = true;
        LeapCoreCache.customUsrStrProperties.put("plan", "gold");
    }

    @After
    public void tearDown() {
        LeapCoreCache.isWhatfixEnabled = false;
        LeapCoreCache.customUsrStrProperties.remove("plan");
    }

    @Test
    public void fetchedTargetingSyncsOnlyTheUsersChangedSegments() throws JSONException {
        settings.put("/all.json", "1");
        settings.put("/gold.json", "1");
        manager.loadConfig("https://host/whatfix", null, done);
        // Local targeting is at '1' and fetched targeting at '2': gold matches plan=gold and its
        // stored '1' differs from '2', so only gold is synced, and "all" matches its stored '1'.
        callback.onLoaded(targeting("1"), targeting("2"));

        LeapCoreCache.customUsrStrProperties.put("plan", "silver");
        manager.loadConfig("https://host/whatfix", null, done);
        // With plan set to silver only "all" matches, and it is unchanged, so sync is still
        // called, with an empty map.
        callback.onLoaded(targeting("1"), targeting("3"));

        assertEquals(Arrays.asList("sync {/gold.json=2}", "sync {}"), calls);
    }

    @Test
    public void localTargetingStartsOnlyWithEveryConfigOfTheUserStored() throws JSONException {
        settings.put("/all.json", "1");
        manager.loadConfig("https://host/whatfix", null, done);
        callback.onLocalLoaded(targeting("1"));
        // The gold path is absent from settings, so neither a sync nor loadCachedSettings is
        // called.
        assertEquals("the gold config is missing", Arrays.asList(), calls);

        settings.put("/gold.json", "1");
        manager.loadConfig("https://host/whatfix", null, done);
        callback.onLocalLoaded(targeting("1"));
        // With both paths stored at '1', the manager starts from the cache.
        assertEquals(Arrays.asList("done"), calls);
    }

    @Test
    public void aProjectLoadsOnlyWhenTheTargetingHoldsIt() throws JSONException {
        // p1 is in the targeting's project list, so it loads through loadProjectWithCallback.
        manager.loadProject("https://host/whatfix", new ProjectProps("p1", false, false, null), null, done);
        callback.onLocalLoaded(targeting("1"));
        // p2 is not in that list, so nothing is recorded.
        manager.loadProject("https://host/whatfix", new ProjectProps("p2", false, false, null), null, done);
        callback.onLocalLoaded(targeting("1"));
        manager.loadProject("https://host/whatfix", new ProjectProps("p1", false, false, null), null, done);
        // Local p1 is at '1' and fetched p1 at '2', so p1 loads with updated true.
        callback.onLoaded(targeting("1"), targeting("2"));

        LeapCoreCache.isWhatfixEnabled = false;
        // With the flag off and a null URL, both calls go straight to fetchProject and fetchConfig
        // without using the callback.
        manager.loadProject(null, new ProjectProps("p1", false, false, null), null, done);
        manager.loadConfig(null, null, done);

        assertEquals(Arrays.asList("project p1", "project p1 updated true", "fetch project", "fetch config"), calls);
    }
}
