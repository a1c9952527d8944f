package is.leap.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.data.LeapCoreCache;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GuidanceService;
import standin.GuidanceService.Received;
import standin.Https;

/**
 * The SDK's service jobs through LeapCore, as set up by the app's Application, against the guidance
 * service stand-in. The SDK is set up once per run (with the first test's Application), so each test
 * starts from a logged-out user of the app's key.
 */
@RunWith(RobolectricTestRunner.class)
public class LeapCoreJobsTest {

    static final String KEY = "eu:YOUR_LEAP_API_KEY";
    private LeapSharedPref pref;

    @Before
    public void setUp() {
        GuidanceService.register();
        Https.start();
        LeapCoreCache.isLeapEnabled = true;
        LeapCore.setAPIKey(KEY);
        LeapCore.logout();
        await(() -> true);
        GuidanceService.reset();
        pref = LeapSharedPref.getInstance();
    }

    /** Runs the main looper until the condition holds (the SDK answers on its own threads). */
    static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; received " + GuidanceService.received(GuidanceService.CONFIG));
    }

    static Received last(String endpoint, int count) {
        await(() -> GuidanceService.received(endpoint).size() >= count);
        List<Received> received = GuidanceService.received(endpoint);
        return received.get(received.size() - 1);
    }

    @Test
    public void startFetchesAndCachesThen304UsesCacheAnd401ClearsIt() {
        LeapCore.start(KEY);
        assertEquals(200, last(GuidanceService.CONFIG, 1).status);
        await(() -> pref.getLeapConfiguration() != null && LeapCoreCache.contextList != null && !LeapCoreCache.contextList.isEmpty());

        LeapCoreCache.resetConfig();
        LeapCore.start(KEY);
        assertEquals(304, last(GuidanceService.CONFIG, 2).status);
        await(() -> LeapCoreCache.contextList != null && !LeapCoreCache.contextList.isEmpty());

        GuidanceService.revoke(KEY);
        LeapCore.start(KEY);
        assertEquals(401, last(GuidanceService.CONFIG, 3).status);
        await(() -> pref.getLeapConfiguration() == null);
    }

    @Test
    public void setUniqueIdFetchesTheUsersConfigAndAppliesTheProfile() throws Exception {
        LeapCore.start(KEY);
        last(GuidanceService.CONFIG, 1);
        LeapCore.setUniqueId("cliente-001");
        Received fetch = last(GuidanceService.CONFIG, 2);
        assertEquals("cliente-001", fetch.json().getJSONObject("wfxProfile").getString("id"));
        await(() -> "{\"201\":true}".equals(pref.getUserProfileSharedPref().getString("flow_completed", null)));
    }

    @Test
    public void flushSendsThePropertiesAndFetchesAgainWithThem() throws Exception {
        LeapCore.start(KEY);
        last(GuidanceService.CONFIG, 1);
        LeapCore.flush(Collections.<String, Object>singletonMap("env_type", "android_hmx_prod"));
        Received fetch = last(GuidanceService.CONFIG, 2);
        assertTrue(fetch.body, fetch.body.contains("android_hmx_prod"));
    }

    @Test
    public void offlineSyncStoresProjectsAndAppliesThemWhenTheServiceCannotBeReached() {
        LeapCore.offlineSync(Arrays.asList("login-help"));
        last(GuidanceService.CONFIG, 1);
        await(() -> pref.getLeapProjectConfiguration("login-help") != null);

        // A region that the hosts file does not map: the service can't be reached.
        LeapCoreCache.resetConfig();
        LeapCore.start("zz:YOUR_LEAP_API_KEY");
        await(() -> !LeapCoreCache.flowDiscoveries.isEmpty());
        assertEquals(301, LeapCoreCache.flowDiscoveries.get(0).id);
        assertEquals(1, GuidanceService.received(GuidanceService.CONFIG).size());
    }
}
