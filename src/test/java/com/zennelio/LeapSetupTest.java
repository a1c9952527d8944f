package com.zennelio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import is.leap.android.aui.Leap;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GuidanceService;
import standin.Https;

/** The guidance SDK as the app sets it up (its Application) and IntroFragment calls it. */
@RunWith(RobolectricTestRunner.class)
public class LeapSetupTest {

    @Test
    public void startThenPropertyReachTheGuidanceService() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EtradeApplication);
        Leap.logout(); // an earlier test class may have left the property set
        GuidanceService.register();
        Https.start();

        Leap.start("eu:YOUR_LEAP_API_KEY");
        Leap.withPropertyBuilder().addProperty("env_type", "android_hmx_prod").flush();

        List<GuidanceService.Received> fetches = GuidanceService.received(GuidanceService.CONFIG);
        for (long end = System.currentTimeMillis() + 30000; (fetches.size() < 2 || !carriesProperty(fetches)) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            fetches = GuidanceService.received(GuidanceService.CONFIG);
        }
        // The start's fetch and the flush's, which carries the property (they may come in either order).
        assertTrue(fetches.toString(), fetches.size() >= 2 && carriesProperty(fetches));
    }

    private static boolean carriesProperty(List<GuidanceService.Received> fetches) {
        for (GuidanceService.Received fetch : fetches) {
            if (fetch.body.contains("android_hmx_prod")) return true;
        }
        return false;
    }
}
