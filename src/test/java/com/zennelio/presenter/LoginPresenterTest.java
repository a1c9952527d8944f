/*
 * Signs in through LoginPresenter and checks which view method ends each attempt and what gets
 * stored. setUp registers ShopBackend and starts HTTPS handling, then initializes Firebase only
 * when no app exists yet. It also gives each test fresh prefs and a RecordingView. The login
 * helper builds a new presenter for each attempt and polls the main looper until the view records
 * an outcome, so replies posted there get processed. The maintenance test instead waits for the
 * loading indicator to turn off, since no outcome method is expected there.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.model.SignupContentModel;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Https;
import standin.ShopBackend;

/** Password login through LoginPresenter against the shop's backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPrefsUtils prefs;
    private RecordingView view;

    @Before
    public void setUp() {
        ShopBackend.register();
        Https.start();
        // Guarded because FirebaseApp refuses to initialize a second default app when setUp runs
        // again in the same process.
        if (FirebaseApp.getApps(context).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zennelio.firebaseinitprovider");
        }
        prefs = new SharedPrefsUtils(context);
        view = new RecordingView();
    }

    @Test
    public void passwordLoginSignsInAndOpensTheStorefront() {
        String outcome = login("tienda.norte@example.com", "Cerveza#2024");

        assertEquals("navigateToEtrade", outcome);
        assertTrue(prefs.userLoggedIn());
        assertTrue(prefs.isAlreadyInstalled());
        assertNotNull(prefs.getAuthToken());
        assertNotNull(prefs.getExpireTime());
        // decryptInput with "user" followed by unStringifyUser recovers the stored credentials,
        // showing that both the username and the plain password were kept.
        LoginCredentials stored = Mapping.unStringifyUser(new EncryptData().decryptInput("user", prefs.getUser()));
        assertEquals("tienda.norte@example.com", stored.getUserName());
        assertEquals("Cerveza#2024", stored.getPassword());
        // The backend must have recorded an active device tied to this user during sign-in.
        JsonObject device = ShopBackend.user("tienda.norte@example.com").getAsJsonObject("device");
        assertEquals("Active", device.get("status").getAsString());
        assertEquals("tienda.norte@example.com", device.get("user_id").getAsString());
    }

    @Test
    public void eachAccountStateEndsInItsOwnScreen() {
        // A wrong password ends in the wrong-user popup and leaves nobody signed in.
        assertEquals("showWrongUserPopup", login("tienda.norte@example.com", "wrong"));
        assertFalse(prefs.userLoggedIn());

        // Each of the following accounts has a different state in the backend's data, so each
        // attempt reaches a different end screen while prefs carry over between attempts.
        assertEquals("showBlockedUserPopup", login("deposito.rio@example.com", "Rio+Bravo55"));

        // terms and reset come after the login status: the user is already stored then
        assertEquals("showtacView", login("abarrotes.sol@example.com", "Sol-de-Mayo7"));
        assertTrue(prefs.userLoggedIn());

        assertEquals("showResetPasswordPage", login("miscelanea.luz@example.com", "Luz.Temporal1"));
    }

    @Test
    public void maintenanceStopsTheLoginBeforeAnyCredentialIsSent() {
        // Turning maintenance on in the backend's chat flags must stop the login: no outcome, no
        // device registered and nobody signed in.
        ShopBackend.state().getAsJsonObject("chatFlags").addProperty("maintenanceMode", true);

        LoginPresenter presenter = new LoginPresenter(prefs, new EncryptData(), context);
        presenter.setView(view);
        presenter.startLogin("tienda.norte@example.com", "Cerveza#2024");
        // No outcome method is expected here, so the wait ends when the loading indicator is
        // hidden instead.
        waitUntil(() -> view.events.contains("loading:false"));

        assertFalse(view.events.contains("navigateToEtrade"));
        assertFalse(ShopBackend.user("tienda.norte@example.com").has("device"));
        assertFalse(prefs.userLoggedIn());
    }

    /**
     * Replaces the view so each attempt records only its own events; prefs are still shared by all
     * attempts within one test.
     */
    private String login(String user, String password) {
        view = new RecordingView();
        LoginPresenter presenter = new LoginPresenter(prefs, new EncryptData(), context);
        presenter.setView(view);
        presenter.startLogin(user, password);
        // outcome becomes non-null at the first end call, so changes to the loading indicator
        // alone never stop the wait.
        waitUntil(() -> view.outcome() != null);
        return view.outcome();
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks, so work posted from network threads
     * runs; it gives up with an AssertionError after 15 seconds.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records each call as an event. Only the methods routed through end set outcome,
     * setShowLoadingUi only adds loading:true or loading:false, and getContext records nothing.
     */
    private class RecordingView implements LoginContract.View {
        final List<String> events = new ArrayList<>();
        private String outcome;

        String outcome() {
            return outcome;
        }

        /**
         * A later end call overwrites outcome, so it holds the most recent end reached.
         */
        private void end(String name) {
            events.add(name);
            outcome = name;
        }

        @Override public Context getContext() { return context; }
        @Override public void onError(int errorType) { end("onError:" + errorType); }
        @Override public void onEmptyfield() { end("onEmptyfield"); }
        @Override public void showResetPasswordPage() { end("showResetPasswordPage"); }
        @Override public void showWrongUserPopup(WrongCredModel m) { end("showWrongUserPopup"); }
        @Override public void showBlockedUserPopup(UserBlockedInfo i) { end("showBlockedUserPopup"); }
        @Override public void showtacView() { end("showtacView"); }
        @Override public void showCentralBlockedUserPopup(UserBlockedInfo i) { end("showCentralBlockedUserPopup"); }
        @Override public void setShowLoadingUi(boolean show) { events.add("loading:" + show); }
        @Override public void navigateToEtrade() { end("navigateToEtrade"); }
        @Override public void showSignUpLayout(SignupContentModel m) { end("showSignUpLayout"); }
        /**
         * The two-argument onError puts the message into the event name, so different errors with
         * the same type stay distinct.
         */
        @Override public void onError(int errorType, String errorMessage) { end("onError:" + errorType + ":" + errorMessage); }
    }
}
