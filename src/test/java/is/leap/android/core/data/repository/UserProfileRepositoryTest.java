/*
 * Builds a UserProfileRepository over a real SharedPreferences and a remote BasePrefs that records
 * every putAll. Through the ConfigStore interface it checks that discovery and assist counters
 * with the same id stay apart. It also checks that repeating a change syncs nothing more, and that
 * a profile applied with putAll is readable and synced to nowhere.
 */
package is.leap.android.core.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import is.leap.android.core.data.repository.prefs.BasePrefs;
import is.leap.android.core.data.repository.prefs.SharedPrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's profile store: each counter and flag under its own key, a change (and only a change)
 * synced to the remote store with its time, and a profile from the service applied as is.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileRepositoryTest {

    /**
     * Each synced map is stored as a copy, so the record keeps its contents as they were at the
     * time of the call.
     */
    private final List<Map<String, ?>> synced = new ArrayList<>();
    private SharedPreferences prefs;
    private ConfigStore store;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("profile_test", 0);
        store = new UserProfileRepository(new BasePrefs() {
            @Override public void putAll(Map<String, ?> map) { synced.add(new HashMap<>(map)); }
        }, new SharedPrefsStore(prefs));
    }

    @Test
    public void discoveryAndAssistCountersAreKeptApart() {
        // Unset discovery counts read -1, while unset assist counts read 0. The same id 7 is used
        // for both kinds, and the values 1 to 5 below come back separately.
        assertEquals(-1, store.getPerAppCount(7));
        assertEquals(-1, store.getDiscoverySessionCount(7));
        assertEquals(-1, store.getDiscoveryDismissCount(7));
        assertEquals(0, store.getSessionCount(7));
        assertEquals(0, store.getDismissCount(7));

        store.savePerAppCount(7, 1);
        store.saveSessionCount(7, 2);
        store.saveDismissCount(7, 3);
        store.setSessionCount(7, 4);
        store.setDismissCount(7, 5);
        assertEquals(1, store.getPerAppCount(7));
        assertEquals(2, store.getDiscoverySessionCount(7));
        assertEquals(3, store.getDiscoveryDismissCount(7));
        assertEquals(4, store.getSessionCount(7));
        assertEquals(5, store.getDismissCount(7));

        // The flag is kept per context key such as assist_7, and it stays true until that key is
        // marked.
        assertTrue(store.shouldTrackTermination("assist_7"));
        store.markTerminationTracked("assist_7");
        assertFalse(store.shouldTrackTermination("assist_7"));
    }

    @Test
    public void onlyChangesAreSyncedWithTheirTime() {
        store.setFlowCompleted(3);
        store.setFlowCompleted(3);
        store.setLanguageSelected();
        store.setLanguageSelected();
        // The repeated calls change nothing, so only two syncs happen: flow 3 completed, then the
        // language selected.
        assertEquals(2, synced.size());
        // The time is expected as a date, a 'T', a time and a 'Z'.
        assertTrue(String.valueOf(synced.get(1).get("last_updated_at")).matches("\\d{4}-\\d\\d-\\d\\dT[0-9:.]+Z"));
        assertTrue(store.getCompletedMap().get(3));
        assertFalse(store.isLanguageNotSelected());

        store.addDisabledDeployment("d1");
        store.addDisabledDeployment("d2");
        store.removeDisabledDeployment("d1");
        assertEquals(1, store.getDisabledDeployments().size());
        // Disabled deployments are stored locally as a string set under
        // perm_disabled_project_list. Adding d1 and d2 and then removing d1 leaves only d2.
        assertTrue(prefs.getStringSet("perm_disabled_project_list", null).contains("d2"));
    }

    @Test
    public void profileFromServiceIsStoredAndClearedAtOnce() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("language_selected", "de");
        properties.put("n_session_assist_frequency_4", 2);
        store.putAll(properties);
        assertEquals("de", store.getSelectedLanguage());
        // The service's key n_session_assist_frequency_4 is the one that getSessionCount(4) reads.
        assertEquals(2, store.getSessionCount(4));
        // Applying a profile from the service sends nothing to the remote store.
        assertEquals(0, synced.size());

        store.clearAll();
        assertNull(store.getSelectedLanguage());
    }
}
