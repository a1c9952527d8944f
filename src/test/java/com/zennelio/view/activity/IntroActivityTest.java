/*
 * Launches the intro screen against the backend started before each test and checks its routing.
 * Signed out, the screen fetches and stores settings, shows its login content and opens login on a
 * tap. With the installed, logged-in and PIN flags set, a new intro starts the storefront. A
 * reset-password link in the launch intent shows that page instead and starts no loading.
 */
package com.zennelio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennelio.R;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.Screens;
import com.zennelio.view.fragment.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() {
        // Started before each test because the intro talks to the backend as soon as it is set up.
        Screens.startBackend();
    }

    /** Signed out, the intro stores the settings and offers login; signed in, it opens the storefront. */
    @Test
    public void introRoutesToLoginOrStraightToTheStorefront() {
        SharedPrefsUtils prefs = new SharedPrefsUtils(RuntimeEnvironment.getApplication());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Waits until the welcome URL from the fetched settings is stored with the site suffix the
        // backend's data gives.
        Screens.await("settings", () -> prefs.getWelcomeUrl() != null && prefs.getWelcomeUrl().endsWith("/welcome?site=hmx01"));
        // The login content becomes visible only later, so the test waits for it instead of
        // asserting at once.
        Screens.await("login button", () -> intro.findViewById(R.id.content_intro).getVisibility() == View.VISIBLE);
        Screens.click(intro.findViewById(R.id.btn_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Written before the second activity is built, so it reads these flags when it starts.
        prefs.preferencesIsAlreadyInstalled(true);
        prefs.preferencesIsLoggedIn(true);
        prefs.preferencesHasPin(true);
        IntroActivity signedIn = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // awaitStarted polls the main looper, so the storefront start may come after setup
        // returns.
        assertEquals(EtradeActivity.class.getName(), Screens.awaitStarted(signedIn).getComponent().getClassName());
    }

    /** A reset-password link opens its page over the intro, which then neither loads nor routes. */
    @Test
    public void resetPasswordLinkOpensItsPageWithoutRouting() {
        // The link arrives as the url_bundle extra, the same extra a notification tap sets.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, new Intent().putExtra("url_bundle",
                "https://www.shop.example/hintetradeb2bstorefront/resetPassword?channelmobile=true")).setup().get();
        // The reset page is the second fragment over the intro.
        assertTrue(intro.getSupportFragmentManager().getFragments().get(1) instanceof WebViewFragment);
        // A hidden progress view shows that no loading began.
        assertEquals(View.GONE, intro.findViewById(R.id.login_progress).getVisibility());
    }
}
