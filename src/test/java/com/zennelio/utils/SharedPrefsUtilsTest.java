/*
 * Checks SharedPrefsUtils over the etrade_preferences file. Values written by one instance must be
 * read by another. The raw file must not show a token by its plain key or value. deleteAll clears
 * only the sign-in values, and a token lifetime is stored as an absolute time in seconds.
 */
package com.zennelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennelio.data.local.EtradePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What one instance stores, another one (as the next screen makes it) reads; never in plain text. */
    @Test
    public void storesEncryptedAndReadsBackThroughAnotherInstance() {
        // The writer is built from EtradePreferences and the reader from a Context below; both
        // constructors must reach the same file for the reads to match.
        SharedPrefsUtils writer = new SharedPrefsUtils(new EtradePreferences(context));
        writer.preferencesAuth("token-abc");
        writer.preferencesIsLoggedIn(true);
        writer.preferencesPreferredAuth(2);

        SharedPrefsUtils reader = new SharedPrefsUtils(context);
        assertEquals("token-abc", reader.getAuthToken());
        assertTrue(reader.userLoggedIn());
        assertEquals(2, reader.getUserAuthMethod());

        // Reads the file directly: it must hold entries, but neither the plain auth_token key nor
        // the token's plain text as a value.
        SharedPreferences raw = context.getSharedPreferences("etrade_preferences", Context.MODE_PRIVATE);
        assertFalse(raw.getAll().isEmpty());
        assertFalse(raw.getAll().containsKey("auth_token"));
        assertFalse(raw.getAll().containsValue("token-abc"));
    }

    @Test
    public void deleteAllRemovesOnlyTheSignInValues() {
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        prefs.preferencesUser("encrypted-user");
        prefs.preferencesUserPin("signed-pin");
        prefs.preferencesHasPin(true);
        prefs.preferencesIsLoggedIn(true);
        prefs.preferencesPreferredAuth(2);
        prefs.preferencesAuth("token-abc");
        prefs.preferencesToken("fcm-token");
        prefs.preferencesIsAlreadyInstalled(true);

        prefs.deleteAll();

        assertNull(prefs.getUser());
        assertNull(prefs.getUserPin());
        assertFalse(prefs.userHasPin());
        assertFalse(prefs.userLoggedIn());
        // The preferred auth method was set to 2; after deleteAll it reads 1.
        assertEquals(1, prefs.getUserAuthMethod());
        // The auth token, device token and installed flag were set before deleteAll and must still
        // be there.
        assertEquals("token-abc", prefs.getAuthToken());
        assertEquals("fcm-token", prefs.getDeviceToken());
        assertTrue(prefs.isAlreadyInstalled());
    }

    @Test
    public void accessTokenExpiryIsStoredAsAbsoluteEpochSeconds() {
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        // Seconds are taken just before the call and again in the bound after it. If before is
        // 1000, the stored value must lie between 4600 and now plus 3600, since the 3600-second
        // lifetime is added to the current time.
        long before = System.currentTimeMillis() / 1000;
        prefs.setAccessTokenExpiresTime(3600);
        // getExpireTime returns the time as text, so it is parsed before comparing.
        long stored = Long.parseLong(prefs.getExpireTime());
        assertTrue(stored >= before + 3600 && stored <= System.currentTimeMillis() / 1000 + 3600);
    }
}
