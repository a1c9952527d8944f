package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennelio.model.IntroSliderModels.IntroSliderItem;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.IntroSliderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class EtradePresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPrefsUtils prefs;

    @Before
    public void setUp() {
        Backend.start();
        prefs = new SharedPrefsUtils(context);
    }

    private Backend.View<EtradeContract.View> shell() {
        Backend.View<EtradeContract.View> view = new Backend.View<>(EtradeContract.View.class);
        EtradePresenter presenter = new EtradePresenter(prefs, context, new EncryptData());
        presenter.setView(view.view);
        presenter.checkIntroSliderAvailable();
        return view;
    }

    /** Slider items accepted on the slider screen are not shown again; with none left, the shop opens. */
    @Test
    public void acceptedSlidersAreNotShownAgain() {
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        Backend.View<EtradeContract.View> view = shell();
        view.await("showIntroSlider");
        List<String> uids = new ArrayList<>();
        for (IntroSliderItem item : ((IntroSliderModel) view.args("showIntroSlider")[0]).getIntroSliderItems()) {
            uids.add(item.getUid());
        }
        assertEquals(2, uids.size());

        Backend.View<IntroSliderContract.View> slider = new Backend.View<>(IntroSliderContract.View.class);
        IntroSliderPresenter presenter = new IntroSliderPresenter(prefs, new EncryptData());
        presenter.setView(slider.view);
        presenter.AcceptEnter(uids);
        slider.await("onNavigateToWebview");

        shell().await("showWebview");
    }

    /** Without a session to resume the shell takes the push token off the stored user, wipes it and goes to the intro. */
    @Test
    public void deleteCredentialsTakesThePushTokenOffAndGoesToTheIntro() {
        prefs.preferencesToken("fcm-device-1");
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        Backend.View<EtradeContract.View> view = new Backend.View<>(EtradeContract.View.class);
        EtradePresenter presenter = new EtradePresenter(prefs, context, new EncryptData());
        presenter.setView(view.view);
        presenter.deleteCredentialsAndRedirect();
        view.await("navigateToIntro");
        assertEquals("[]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());
        assertNull(prefs.getUser());
    }
}
