package is.leap.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zennelio.view.activity.LegalInfoActivity;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.contextdetection.ContextManager;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.data.model.ProjectParam;
import is.leap.android.core.util.AppUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** A detection pass that a late reply to this test posts does not run in the next test's set-up. */
    @After
    public void tearDown() {
        LeapCoreCache.isLeapEnabled = false;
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
        // The app names its user after start has applied the config (its last step picks the language);
        // a profile change after setUniqueId would first push the device's own profile to the service.
        await(() -> pref.getUserProfileSharedPref().getString("language_selected", null) != null);
        LeapCore.setUniqueId("cliente-001");
        Received fetch = last(GuidanceService.CONFIG, 2);
        assertEquals("cliente-001", fetch.json().getJSONObject("wfxProfile").getString("id"));
        await(() -> "{\"301\":true}".equals(pref.getUserProfileSharedPref().getString("flow_completed", null)));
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

    /**
     * Starts and shows the app's legal info screen, where the service's assist "legal-info-card" (102)
     * is detected: its project is then the active one, which the analytics events carry.
     */
    private static void showAssist() throws Exception {
        LeapCore.start(KEY);
        await(() -> LeapCoreCache.configLoaded);
        // The SDK was set up with the first test's Application: its activity tracker is told of this test's screens too.
        Application app = RuntimeEnvironment.getApplication();
        if (LeapCoreInternal.getApp() != app) {
            Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            callbacks.setAccessible(true);
            for (Object callback : ((List<?>) callbacks.get(LeapCoreInternal.getApp())).toArray()) {
                if (callback instanceof ActivityTracker) app.registerActivityLifecycleCallbacks((ActivityTracker) callback);
            }
        }
        Robolectric.buildActivity(LegalInfoActivity.class).setup();
        await(() -> {
            ProjectParam param = LeapCoreCache.getProjectParam(102, "assist_");
            return param != null && param.flagged;
        });
    }

    private static boolean stored(String eventName) {
        for (Object event : LeapSharedPref.getAnalyticsSharedPref().getAll().values()) {
            if (String.valueOf(event).contains("\"" + eventName + "\"")) return true;
        }
        return false;
    }

    @Test
    public void analyticsEventsStayStoredWhileTheServiceFailsAndAreSentLater() throws Exception {
        showAssist();
        GuidanceService.fail(503);
        LeapCore.disable();
        assertEquals(503, last(GuidanceService.ANALYTICS, 1).status);
        assertTrue(stored("leap_sdk_disable"));

        GuidanceService.fail(0);
        LeapCore.start(KEY);
        await(() -> GuidanceService.eventNames().contains("leap_sdk_disable"));
        JSONObject event = GuidanceService.events().get(0);
        assertEquals("legal-info-card", event.getString("projectId"));
        await(() -> !stored("leap_sdk_disable"));
    }

    /** An uncaught exception on a worker thread, thrown in the SDK: its report is stored until it is sent. */
    private static void crashInTheSdk() throws InterruptedException {
        Thread worker = new Thread(() -> AppUtils.getRegion("KEY_WITHOUT_REGION"));
        worker.start();
        worker.join();
        await(() -> stored("leap_crash"));
    }

    @Test
    public void aCrashWithAnSdkFrameIsReportedToTheExceptionEndpoint() throws Exception {
        showAssist();
        crashInTheSdk();

        LeapCore.start(KEY);
        JSONObject crash = last(GuidanceService.EXCEPTION, 1).json();
        assertEquals("leap_crash", crash.getString("eventName"));
        assertEquals("legal-info-card", crash.getString("projectId"));
        assertTrue(crash.getString("data"), crash.getString("data").contains("AppUtils.getRegion"));
    }

    @Test
    public void logoutSendsPendingEventsAndClearsTheUser() throws Exception {
        LeapCore.offlineSync(Arrays.asList("login-help"));
        await(() -> pref.getLeapProjectConfiguration("login-help") != null);
        LeapCore.flush(Collections.<String, Object>singletonMap("env_type", "android_hmx_prod"));
        showAssist();
        crashInTheSdk();
        String id = pref.getLeapUID();
        assertTrue(pref.getLeapCustomProperties().contains("android_hmx_prod"));

        LeapCore.logout();
        assertEquals("leap_crash", last(GuidanceService.EXCEPTION, 1).json().getString("eventName"));
        assertNotEquals(id, pref.getLeapUID());
        assertNotNull(pref.getLeapUID());
        assertNull(pref.getLeapConfiguration());
        assertNull(pref.getLeapProjectConfiguration("login-help"));
        assertNull(pref.getLeapCustomProperties());
    }

    @Test
    public void switchingScreensAddsOnlyTheTimeSpent() {
        ContextManager manager = LeapCoreInternal.getContextDetector();
        Activity first = Robolectric.buildActivity(LegalInfoActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(LegalInfoActivity.class).setup().get();
        LeapCoreCache.addTotalTimeSpent(0);
        long before = LeapCoreCache.timingProperties.get("totalTimeSpentOnApp");
        manager.onActivityResume(second);
        manager.onActivityStopped(first);
        manager.onActivityStopped(second);
        assertTrue(LeapCoreCache.timingProperties.get("totalTimeSpentOnApp") - before < 60);
    }

    @Test
    public void disableSendsLeapSdkDisableAndStopsDetection() throws Exception {
        showAssist();
        LeapCore.disable();
        await(() -> GuidanceService.eventNames().contains("leap_sdk_disable"));

        // A screen shown after disable is not detected.
        LeapCoreCache.clearProjectFlags();
        Robolectric.buildActivity(LegalInfoActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(LeapCoreCache.getProjectParam(102, "assist_").flagged);
    }
}
