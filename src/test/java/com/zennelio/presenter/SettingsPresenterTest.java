package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennelio.model.EtradeAnalytics;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.SettingsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsPresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Forgetting the PIN takes the device's push token off the user on the server, and signs out here. */
    @Test
    public void resetPinRemovesThePushTokenOnTheServer() {
        SharedPrefsUtils prefs = signIn();
        assertEquals("[\"fcm-device-1\"]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());

        settings(prefs, SettingsPresenter::onResetPin).await("onNavigateToLogin");

        assertEquals("[]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());
        assertNull(prefs.getUser());
    }

    /** Switching user once the stored token has expired signs in again first, so the push token still comes off; in maintenance the loading ends. */
    @Test
    public void switchUserWithAnExpiredTokenSignsInAgainFirst() {
        SharedPrefsUtils prefs = signIn();
        prefs.preferencesAuth("token-vencido");
        prefs.setAccessTokenExpiresTime(-60);

        ShopBackend.state().getAsJsonObject("chatFlags").addProperty("maintenanceMode", true);
        Backend.View<SettingsContract.View> view = settings(prefs, SettingsPresenter::onSwitchUser);
        view.await(() -> Boolean.FALSE.equals(view.args("setShowLoadingUi")[0]));

        ShopBackend.state().getAsJsonObject("chatFlags").addProperty("maintenanceMode", false);
        settings(prefs, SettingsPresenter::onSwitchUser).await("onNavigateToLogin");
        assertEquals("[]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());
    }

    /** Without a stored user, resetting the PIN goes to login at once. */
    @Test
    public void resetPinWithoutAStoredUserGoesToLogin() {
        settings(new SharedPrefsUtils(context), SettingsPresenter::onResetPin).await("onNavigateToLogin");
    }

    /** A signed-in user whose device's push token the server holds. */
    private SharedPrefsUtils signIn() {
        Backend.start();
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        prefs.preferencesToken("fcm-device-1");
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        return prefs;
    }

    /** The settings screen's presenter, after that action. */
    private Backend.View<SettingsContract.View> settings(SharedPrefsUtils prefs, Consumer<SettingsPresenter> action) {
        Backend.View<SettingsContract.View> view = new Backend.View<>(SettingsContract.View.class);
        SettingsPresenter presenter = new SettingsPresenter(prefs, context, new EncryptData());
        presenter.etradeAnalytics = new EtradeAnalytics(context);
        presenter.setView(view.view);
        action.accept(presenter);
        return view;
    }
}
