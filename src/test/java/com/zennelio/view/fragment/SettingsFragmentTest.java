/*
 * Tests the settings screen over a user who is signed in and has a PIN. Choosing fingerprint or
 * PIN stores method 2 or 1. Reset PIN and switch user both start LoginActivity and clear the
 * stored user. Both also leave the user's push-token list on the backend empty, and reset PIN
 * clears the PIN as well.
 */
package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zennelio.R;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.LoginActivity;
import com.zennelio.view.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * A new activity is built for each step, so each one shows the options for the method stored
     * at that moment.
     */
    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Settings switch between PIN and fingerprint; reset PIN takes the push token off, wipes the user and returns to login. */
    @Test
    public void switchesTheUnlockAndResetsThePin() throws Exception {
        // The device push token is stored before sign-in; both tests end by expecting the
        // backend's token list for this user to be empty.
        new SharedPrefsUtils(RuntimeEnvironment.getApplication()).preferencesToken("fcm-device-1");
        SharedPrefsUtils prefs = Storefront.signIn();
        Storefront.storePin(prefs, "1357");
        Storefront.sensor();

        SettingsActivity activity = settings();
        // On the first open, use_pin is hidden and use_fingerprint is offered, because the
        // enrolled finger from Storefront.sensor makes fingerprint available.
        assertEquals(View.GONE, activity.findViewById(R.id.use_pin).getVisibility());
        Screens.click(activity.findViewById(R.id.use_fingerprint));
        assertEquals(2, prefs.getUserAuthMethod());
        // Choosing a method also closes the settings screen.
        assertTrue(activity.isFinishing());

        activity = settings();
        // With method 2 stored, the options are reversed: use_fingerprint is hidden and use_pin
        // chooses method 1.
        assertEquals(View.GONE, activity.findViewById(R.id.use_fingerprint).getVisibility());
        Screens.click(activity.findViewById(R.id.use_pin));
        assertEquals(1, prefs.getUserAuthMethod());

        activity = settings();
        Screens.click(activity.findViewById(R.id.reset_pin));
        // Reset waits for LoginActivity to start, then checks that the PIN flag and the stored
        // user are both cleared.
        assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(activity).getComponent().getClassName());
        assertFalse(prefs.userHasPin());
        assertNull(prefs.getUser());
        assertEquals("[]", ShopBackend.user(Storefront.USER).get("pushTokens").toString());
    }

    /** Switch user signs in once more to take the push token off, then returns to login. */
    @Test
    public void switchUserReturnsToLogin() throws Exception {
        new SharedPrefsUtils(RuntimeEnvironment.getApplication()).preferencesToken("fcm-device-1");
        SharedPrefsUtils prefs = Storefront.signIn();
        Storefront.storePin(prefs, "1357");
        SettingsActivity activity = settings();
        // Switch user needs no fingerprint set up; only the stored PIN and the signed-in user come
        // before it.
        Screens.click(activity.findViewById(R.id.switch_user));
        assertEquals(LoginActivity.class.getName(), Screens.awaitStarted(activity).getComponent().getClassName());
        assertNull(prefs.getUser());
        assertEquals("[]", ShopBackend.user(Storefront.USER).get("pushTokens").toString());
    }
}
