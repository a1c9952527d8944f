package is.leap.android.core.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import is.leap.android.LeapSharedPref;
import is.leap.android.core.LeapCore;
import is.leap.android.core.data.LeapCoreCache;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The config used without the service: the stored base config merged with the stored configs of
 * the offline projects, which stay disabled until started; offline, a config whose sounds are not
 * on disk is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryCacheTest {

    private static String config(String project) {
        return "{data:[" + project + "]}";
    }

    @Test
    public void storedConfigsAreMergedAndOfflineProjectsDisabled() {
        LeapCore.init(RuntimeEnvironment.getApplication());
        LeapSharedPref pref = LeapSharedPref.getInstance();
        pref.saveLeapConfiguration(config("{projectParameters:{projectId:d1,deploymentId:d1},"
                + "assists:[{id:1,name:tip,nativeIdentifiers:[n]}]}"));
        pref.saveLeapProjectConfiguration("d2", config("{projectParameters:{projectId:d2,deploymentId:d2},"
                + "discoveries:[{id:7,instruction:{},name:menu,webIdentifiers:['#m']}]}"));
        pref.saveLeapProjectConfiguration("d3", config("{projectParameters:{projectId:d3,deploymentId:d3},"
                + "sounds:{s:{en:{url:'https://cdn.example/missing.mp3'}}},assists:[{id:8,name:voice,nativeIdentifiers:[n]}]}"));
        pref.saveOfflineSyncList(Arrays.asList("d2", "d3"));
        ConfigRepository repository = new ConfigRepository(null, null);

        repository.loadCachedConfig(true);
        assertEquals(1, LeapCoreCache.contextList.size());
        assertEquals(1, LeapCoreCache.flowDiscoveries.size());
        assertTrue(LeapCoreCache.isProjectEnabled(1, "assist_"));
        assertFalse(LeapCoreCache.isProjectEnabled(7, "discovery_"));

        LeapCoreCache.resetConfig();
        repository.loadCachedConfig(false);
        assertEquals(2, LeapCoreCache.contextList.size());
        assertFalse(LeapCoreCache.isProjectEnabled(8, "assist_"));
    }
}
