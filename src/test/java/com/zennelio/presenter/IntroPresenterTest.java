/*
 * Checks that IntroPresenter's settings call stores the storefront's welcome and privacy URLs in
 * SharedPrefsUtils. The privacy path is first overridden in ShopBackend's state, so the stored
 * privacy URL shows that the value came from the server's settings.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.IntroContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class IntroPresenterTest {

    /** At start the app keeps the storefront's pages that the server's settings name. */
    @Test
    public void settingsGiveTheStorefrontPages() {
        Backend.start();
        ShopBackend.state().getAsJsonObject("settings").addProperty("privacyPolicy", "/aviso-de-privacidad");
        SharedPrefsUtils prefs = new SharedPrefsUtils(RuntimeEnvironment.getApplication());
        Backend.View<IntroContract.View> view = new Backend.View<>(IntroContract.View.class);
        IntroPresenter presenter = new IntroPresenter(prefs, RuntimeEnvironment.getApplication(), new LogUtil(), new EncryptData());
        presenter.setView(view.view);

        presenter.onGetSettings();
        // Calls recorded so far are dropped, so the await below waits for a setShowLoadingUi call
        // made after this point rather than one already made while starting the request.
        view.calls.clear();
        view.await("setShowLoadingUi");

        assertEquals("https://www.store.example/hintetradeb2bstorefront/welcome?site=hmx01", prefs.getWelcomeUrl());
        // The path set above ends up after the same storefront base as the welcome page.
        assertEquals("https://www.store.example/hintetradeb2bstorefront/aviso-de-privacidad", prefs.getPrivacyUrl());
    }
}
