package com.zennelio.presenter;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginPinContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginPinPresenterTest {

    /**
     * The PIN unlock signs in again with the stored credentials; once the password was changed
     * elsewhere, the server refuses them and the app goes back to the login form.
     */
    @Test
    public void unlockSignsInWithTheStoredCredentialsUntilThePasswordChanges() {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");

        unlock(prefs, context).await("onLoginStatusCorrect");

        ShopBackend.user("tienda.norte@example.com").addProperty("password", "Nueva#2025");
        unlock(prefs, context).await("onNavigateToLogin");
        assertNull(prefs.getUser());
    }

    private static Backend.View<LoginPinContract.View> unlock(SharedPrefsUtils prefs, Context context) {
        Backend.View<LoginPinContract.View> view = new Backend.View<>(LoginPinContract.View.class);
        LoginPinPresenter presenter = new LoginPinPresenter(prefs, context, null, new EncryptData(), new LogUtil());
        presenter.setView(view.view);
        presenter.onLogin();
        return view;
    }
}
