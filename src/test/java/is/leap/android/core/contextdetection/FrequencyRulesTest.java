/*
 * Checks when DiscoveryManager ends discoveries and AssistManager ends assists. The counts they
 * use are kept in a UserProfileRepository over the user profile shared preferences. setUp
 * initialises LeapCore, builds that store and applies one parsed config for project d9 to
 * LeapCoreCache. Each manager reports a termination through tracker, which records the message and
 * the deployment id in events. updateDiscoveries and updateAssists remove ended entries from the
 * list they are given, so each call gets a fresh copy. A new manager over the same store reads
 * only the stored counts.
 */
package is.leap.android.core.contextdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCore;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.Assist;
import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.model.LeapFlowDiscovery;
import is.leap.android.core.data.repository.ConfigStore;
import is.leap.android.core.data.repository.UserProfileRepository;
import is.leap.android.core.data.repository.prefs.SharedPrefsStore;
import is.leap.android.core.data.repository.prefs.UserDataClient;
import is.leap.android.core.data.repository.prefs.UserPropsSyncer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Termination rules of discoveries (perApp, nSession, nDismissedByUser, embedded projects) and
 * assists (sessions, dismissals), on a config applied to the cache as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyRulesTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Records each report as message, space, deployment id, e.g. "After 2 sessions d9".
     */
    private final ProjectEventTracker tracker = (message, params) -> events.add(message + " " + params.deploymentId);
    private ConfigStore store;
    private CacheSnapshot config;

    @Before
    public void setUp() throws JSONException {
        LeapCore.init(RuntimeEnvironment.getApplication());
        store = new UserProfileRepository(new UserPropsSyncer(new UserDataClient()),
                new SharedPrefsStore(LeapSharedPref.getInstance().getUserProfileSharedPref()));
        // Limits: 9011 ends after 2 sessions, 9012 after 1 dismissal and 9013 after 1 completion;
        // assist 9021 ends after 1 session and 9022 after 1 dismissal.
        config = CacheSnapshot.fromJson(new JSONObject("{projectParameters:{projectId:p9,deploymentId:d9},"
                + "discoveries:["
                + "{id:9011,instruction:{},nativeIdentifiers:[x],terminationFrequency:{nSession:2}},"
                + "{id:9012,instruction:{},nativeIdentifiers:[x],terminationFrequency:{nDismissedByUser:1}},"
                + "{id:9013,instruction:{},nativeIdentifiers:[x],terminationFrequency:{perApp:1}}],"
                + "assists:["
                + "{id:9021,nativeIdentifiers:[x],frequency:{terminateAfterSessions:1}},"
                + "{id:9022,nativeIdentifiers:[x],frequency:{terminateAfterDismissals:1}}]}"),
                RuntimeEnvironment.getApplication().getFilesDir().getPath());
        LeapCoreCache.applyCacheSnapshotInitial(config);
    }

    private List<LeapFlowDiscovery> discoveries() {
        // A fresh copy for each call, because the managers trim the list they are handed.
        return new ArrayList<>(config.flowDiscoveries);
    }

    private List<Assist> assists() {
        return new ArrayList<>(config.assists);
    }

    private static List<Integer> discoveryIds(List<LeapFlowDiscovery> list) {
        List<Integer> ids = new ArrayList<>();
        for (LeapFlowDiscovery discovery : list) ids.add(discovery.id);
        return ids;
    }

    @Test
    public void discoveriesEndAtTheirLimitsUnlessEmbedded() {
        DiscoveryManager manager = new DiscoveryManager(tracker, store);
        List<LeapFlowDiscovery> list = discoveries();
        manager.updateDiscoveries(list);
        // Nothing has been counted yet, so all three discoveries remain.
        assertEquals(3, list.size());

        // two sessions for 9011: counted once per session
        manager.setCurrentDiscovery(list.get(0));
        manager.markDiscoveryShown();
        manager.markDiscoveryShown();
        // Clearing flowDiscoveredMap lets the next markDiscoveryShown count as a second session.
        LeapCoreCache.flowDiscoveredMap.clear();
        List<LeapFlowDiscovery> afterOneSession = discoveries();
        manager.updateDiscoveries(afterOneSession);
        // One counted session is below the limit of 2, so 9011 is still present.
        assertTrue(discoveryIds(afterOneSession).contains(9011));
        manager.setCurrentDiscovery(list.get(0));
        // The second session brings 9011 to its limit of 2.
        manager.markDiscoveryShown();

        // 9012 opted out once, 9013 completed once
        manager.setCurrentDiscovery(list.get(1));
        manager.optOut();
        manager.setCurrentDiscovery(list.get(2));
        manager.onFlowCompleted();

        // a new session: only the stored counts decide
        List<LeapFlowDiscovery> next = discoveries();
        // A new manager reads the stored counts: 9011, 9012 and 9013 have each reached their
        // limits and are removed and reported.
        new DiscoveryManager(tracker, store).updateDiscoveries(next);
        assertTrue(next.isEmpty());
        assertTrue(events.contains("After 2 sessions d9"));
        assertTrue(events.contains("At discovery dismiss by user d9"));
        assertTrue(events.contains("After 1 flow completion d9"));

        events.clear();
        // The counts still end all three discoveries, but the session limit is not reported again.
        new DiscoveryManager(tracker, store).updateDiscoveries(discoveries());
        assertFalse("the session limit is reported once", events.contains("After 2 sessions d9"));

        // Marked by deployment id; the finally block clears embeddedProjects, so the embedded
        // state does not reach later tests.
        LeapCoreCache.markProjectEmbedded("d9");
        try {
            List<LeapFlowDiscovery> embedded = discoveries();
            new DiscoveryManager(tracker, store).updateDiscoveries(embedded);
            assertEquals("embedded projects are never terminated", 3, embedded.size());
        } finally {
            LeapCoreCache.embeddedProjects.clear();
        }
    }

    @Test
    public void aDiscoveryDismissedBelowItsLimitStays() throws JSONException {
        // Replaces the cached config with one discovery, 9014, that ends after two dismissals.
        LeapCoreCache.applyCacheSnapshotInitial(CacheSnapshot.fromJson(new JSONObject("{projectParameters:{projectId:p9,deploymentId:d9},"
                + "discoveries:[{id:9014,instruction:{},enableIcon:true,nativeIdentifiers:[x],terminationFrequency:{nDismissedByUser:2}}]}"),
                RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        DiscoveryManager manager = new DiscoveryManager(tracker, store);
        List<LeapFlowDiscovery> list = new ArrayList<>(LeapCoreCache.flowDiscoveries);
        LeapFlowDiscovery discovery = list.get(0);
        manager.updateDiscoveries(list);

        manager.setCurrentDiscovery(discovery);
        // The first dismissal is below the limit of 2: the discovery stays and nothing is
        // reported.
        manager.optOut();
        assertEquals(1, list.size());
        assertTrue(events.isEmpty());

        manager.setCurrentDiscovery(discovery);
        // The second dismissal reaches the limit, and 9014 leaves the same list at once.
        manager.optOut();
        assertTrue(list.isEmpty());
        assertTrue(events.contains("At discovery dismiss by user d9"));

        manager.setCurrentDiscovery(discovery);
        // An update with a null list while a discovery is current; the test passes as long as this
        // throws nothing.
        manager.updateDiscoveries(null);
    }

    @Test
    public void assistsEndAfterTheirSessionAndDismissLimits() {
        AssistManager session1 = new AssistManager(tracker, store);
        List<Assist> list = assists();
        session1.updateAssists(list);
        // Both assists are valid before anything is counted.
        assertEquals(2, session1.getValidAssists().size());

        session1.setCurrentAssist(list.get(0));
        // The later call makes 9022 current, so onActionTaken counts a dismissal for 9022.
        session1.setCurrentAssist(list.get(1));
        session1.onActionTaken();
        assertEquals("a dismissed assist is gone for the session", 1, session1.getValidAssists().size());
        assertTrue(events.contains("At Assist dismiss by user d9"));

        // A second manager counts as a new session: 9021 reaches its one-session limit and 9022
        // its one-dismissal limit.
        AssistManager session2 = new AssistManager(tracker, store);
        session2.updateAssists(assists());
        assertTrue(session2.getValidAssists().isEmpty());
        assertTrue(events.contains("After 1 sessions d9"));

        // resetAssist clears each id's stored counts, so the next update keeps both assists.
        session2.resetAssist(9021);
        session2.resetAssist(9022);
        session2.updateAssists(assists());
        assertEquals("a reset project shows again", 2, session2.getValidAssists().size());
    }
}
