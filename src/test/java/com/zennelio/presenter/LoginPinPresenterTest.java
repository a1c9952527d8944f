package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.FingerprintContract;
import com.zennelio.view.LoginPinContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Https;
import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginPinPresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The PIN unlock signs in again with the stored credentials; once the password was changed
     * elsewhere, the server refuses them and the app goes back to the login form.
     */
    @Test
    public void unlockSignsInWithTheStoredCredentialsUntilThePasswordChanges() {
        SharedPrefsUtils prefs = signIn();

        unlock(prefs, context).await("onLoginStatusCorrect");

        ShopBackend.user("tienda.norte@example.com").addProperty("password", "Nueva#2025");
        unlock(prefs, context).await("onNavigateToLogin");
        assertNull(prefs.getUser());
    }

    /** A 400 answer to the PIN's or the fingerprint's sign-in whose body is not the server's JSON ends in the error, not the loading. */
    @Test
    public void unlockGettingA400WithoutItsDescriptionShowsTheError() {
        SharedPrefsUtils prefs = signIn();
        Https.register(ShopBackend.HOST, ex -> Https.send(ex, 400, "text/html", "<html>Bad Request</html>"));

        Backend.View<LoginPinContract.View> pin = unlock(prefs, context);
        pin.await("onError");
        assertEquals(1, pin.args("onError")[0]);
        Backend.View<FingerprintContract.View> finger = new Backend.View<>(FingerprintContract.View.class);
        FingerprintPresenter presenter = new FingerprintPresenter(prefs);
        presenter.setView(finger.view);
        presenter.login();
        finger.await("onError");
        assertEquals(1, finger.args("onError")[0]);
    }

    private SharedPrefsUtils signIn() {
        Backend.start();
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        return prefs;
    }

    private static Backend.View<LoginPinContract.View> unlock(SharedPrefsUtils prefs, Context context) {
        Backend.View<LoginPinContract.View> view = new Backend.View<>(LoginPinContract.View.class);
        LoginPinPresenter presenter = new LoginPinPresenter(prefs, context, null, new EncryptData(), new LogUtil());
        presenter.setView(view.view);
        presenter.onLogin();
        return view;
    }
}
