/*
 * Runs the static LeapCoreCache through three cycles of resetConfig and reload. The counts survive
 * each reload only because they are written through a real SharedPreferences-backed profile store.
 * A discovery with no terminationFrequency is expected to keep no count.
 */
package is.leap.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import is.leap.android.core.data.model.CacheSnapshot;
import is.leap.android.core.data.repository.UserProfileRepository;
import is.leap.android.core.data.repository.prefs.BasePrefs;
import is.leap.android.core.data.repository.prefs.SharedPrefsStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Discovery termination counts: kept in memory and in the profile store, reloaded with each
 * config for the limits a discovery has, and a reset reads as zero.
 */
@RunWith(RobolectricTestRunner.class)
public class LeapCoreCacheFrequencyTest {

    /**
     * Builds two discoveries: 9051 has limits (perApp 2, nSession 3, nDismissedByUser 1) and 9052
     * has none. The second argument "/tmp" is passed as it is.
     */
    private static CacheSnapshot snapshot() throws JSONException {
        return CacheSnapshot.fromJson(new JSONObject("{projectParameters:{projectId:p9,deploymentId:d9},discoveries:["
                + "{id:9051,instruction:{},name:limited,webIdentifiers:[w],terminationFrequency:{perApp:2,nSession:3,nDismissedByUser:1}},"
                + "{id:9052,instruction:{},name:unlimited,webIdentifiers:[w]}]}"), "/tmp");
    }

    @Test
    public void countsPersistAndReloadOnlyForLimitedDiscoveries() throws JSONException {
        // The remote BasePrefs ignores putAll, so only the SharedPreferences named "profile" hold
        // the counts. This store becomes static state that every later step reads back.
        LeapCoreCache.initialize(new UserProfileRepository(new BasePrefs() {
            @Override public void putAll(Map<String, ?> map) { }
        }, new SharedPrefsStore(RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0))));
        LeapCoreCache.resetConfig();
        LeapCoreCache.applyCacheSnapshotInitial(snapshot());
        // The three resets come first, so the increments below start from the reset state whatever
        // the store already held.
        LeapCoreCache.resetPerAppCount(9051);
        LeapCoreCache.resetSessionCount(9051);
        LeapCoreCache.resetDismissCount(9051);

        LeapCoreCache.incrementPerAppCount(9051);
        LeapCoreCache.incrementPerAppCount(9051);
        LeapCoreCache.incrementSessionCount(9051);
        LeapCoreCache.incrementPerAppCount(9052);
        // Two perApp increments give a count of 2: at least 2 holds and at least 3 does not. The
        // dismiss count was never incremented, so it reads 0, which is below 1.
        assertTrue(LeapCoreCache.isPerAppCountAtLeast(9051, 2));
        assertFalse(LeapCoreCache.isPerAppCountAtLeast(9051, 3));
        assertFalse(LeapCoreCache.isDismissCountAtLeast(9051, 1));

        // a new config reloads the stored counts; a discovery without a limit is not counted
        LeapCoreCache.resetConfig();
        // Between resetConfig and the next snapshot the in-memory count reads 0, so the 2 seen
        // below can only come from the store.
        assertEquals(0, LeapCoreCache.getPerAppTerminationCount(9051));
        LeapCoreCache.applyCacheSnapshotInitial(snapshot());
        assertEquals(2, LeapCoreCache.getPerAppTerminationCount(9051));
        assertEquals(1, LeapCoreCache.getSessionTerminationCount(9051));
        // Discovery 9052 was incremented once, but it has no limit, so its count reads 0 after the
        // reload.
        assertEquals(0, LeapCoreCache.getPerAppTerminationCount(9052));

        // a reset is stored as -1 and reads as 0, so the next show counts 1
        LeapCoreCache.resetPerAppCount(9051);
        LeapCoreCache.resetConfig();
        LeapCoreCache.applyCacheSnapshotInitial(snapshot());
        // The reset stored for 9051 survives the reload and still reads 0.
        assertEquals(0, LeapCoreCache.getPerAppTerminationCount(9051));
        LeapCoreCache.incrementPerAppCount(9051);
        assertEquals(1, LeapCoreCache.getPerAppTerminationCount(9051));
    }
}
