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

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsPresenterTest {

    /** Forgetting the PIN takes the device's push token off the user on the server, and signs out here. */
    @Test
    public void resetPinRemovesThePushTokenOnTheServer() {
        Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        prefs.preferencesToken("fcm-device-1");
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        assertEquals("[\"fcm-device-1\"]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());

        Backend.View<SettingsContract.View> view = new Backend.View<>(SettingsContract.View.class);
        SettingsPresenter presenter = new SettingsPresenter(prefs, context, new EncryptData());
        presenter.etradeAnalytics = new EtradeAnalytics(context);
        presenter.setView(view.view);
        presenter.onResetPin();
        view.await("onNavigateToLogin");

        assertEquals("[]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());
        assertNull(prefs.getUser());
    }
}
