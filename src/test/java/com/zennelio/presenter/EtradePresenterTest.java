/*
 * Exercises EtradePresenter and IntroSliderPresenter against the backend started in setUp, using
 * views recorded by Backend.View. Most tests first sign in through Backend.login, so that the
 * stored user and token exist in the shared SharedPrefsUtils, and the presenters then read that
 * state. The tests cover accepting intro slider items, log contents during sign-in, the error when
 * no user is stored, download completions matched by id, and removing credentials.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zennelio.model.IntroSliderModels.IntroSliderItem;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.IntroSliderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class EtradePresenterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp after the backend starts; every presenter in a test shares this
     * instance, so state written by one, such as the signed-in user, is read by the next.
     */
    private SharedPrefsUtils prefs;

    @Before
    public void setUp() {
        Backend.start();
        prefs = new SharedPrefsUtils(context);
    }

    /**
     * Asks a new presenter whether the intro slider is available and returns its view, so the
     * caller can await showIntroSlider or showWebview depending on whether any items remain
     * unaccepted.
     */
    private Backend.View<EtradeContract.View> shell() {
        Backend.View<EtradeContract.View> view = new Backend.View<>(EtradeContract.View.class);
        presenter(view).checkIntroSliderAvailable();
        return view;
    }

    private EtradePresenter presenter(Backend.View<EtradeContract.View> view) {
        EtradePresenter presenter = new EtradePresenter(prefs, context, new EncryptData());
        presenter.setView(view.view);
        return presenter;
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
        // The backend's default data offers this user two slider items.
        assertEquals(2, uids.size());

        Backend.View<IntroSliderContract.View> slider = new Backend.View<>(IntroSliderContract.View.class);
        IntroSliderPresenter presenter = new IntroSliderPresenter(prefs, new EncryptData());
        presenter.setView(slider.view);
        // Accepting every offered uid leaves none, so the shell check at the end is expected to
        // open the web view instead of the slider.
        presenter.AcceptEnter(uids);
        slider.await("onNavigateToWebview");

        shell().await("showWebview");
    }

    /** Signing in again from the shell writes no access token to the device's log. */
    @Test
    public void signInLogsNoAccessToken() {
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        Backend.View<EtradeContract.View> view = new Backend.View<>(EtradeContract.View.class);
        presenter(view).loginWithCredentials();
        view.await("showWebview");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log message is checked against the token the sign-in stored;
            // String.valueOf turns a null message into "null" instead of throwing.
            assertFalse(item.msg, String.valueOf(item.msg).contains(prefs.getAuthToken()));
        }
    }

    /** Without a stored user the slider can't be accepted: the error shows. */
    @Test
    public void acceptingSlidersWithoutAStoredUserShowsTheError() {
        Backend.View<IntroSliderContract.View> slider = new Backend.View<>(IntroSliderContract.View.class);
        IntroSliderPresenter presenter = new IntroSliderPresenter(prefs, new EncryptData());
        presenter.setView(slider.view);
        // No user was signed in during this test, so an empty list is enough. The assertion
        // follows with no await, so the presenter must report onError with type 1 on the calling
        // thread.
        presenter.AcceptEnter(new ArrayList<>());
        assertEquals(1, slider.args("onError")[0]);
    }

    /** A second download started before the first completes: the first's completion opens nothing, the second's opens its file. */
    @Test
    public void eachCompletionOpensOnlyItsOwnDownload() {
        Backend.View<EtradeContract.View> view = new Backend.View<>(EtradeContract.View.class);
        EtradePresenter presenter = presenter(view);
        presenter.log = new LogUtil();
        presenter.onDownloadFile("https://api.shop.example/medias/aviso-legal.pdf", "Mozilla/5.0", null, "application/pdf");
        // The broadcasts below assume the two enqueued downloads received ids 0 and 1, in the
        // order they were started.
        presenter.onDownloadFile("https://api.shop.example/medias/privacidad.pdf", "Mozilla/5.0", null, "application/pdf");

        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        // The completion of id 0, the earlier download, must not open any file.
        assertNull(view.args("onOpenFile"));
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("privacidad.pdf", ((File) view.args("onOpenFile")[0]).getName());
    }

    /** Without a session to resume the shell takes the push token off the stored user, wipes it and goes to the intro. */
    @Test
    public void deleteCredentialsTakesThePushTokenOffAndGoesToTheIntro() {
        // A push token is stored before sign-in so the user has one to take off later; the check
        // below expects the backend's pushTokens list to be empty.
        prefs.preferencesToken("fcm-device-1");
        Backend.login(prefs, "tienda.norte@example.com", "Cerveza#2024", "navigateToEtrade");
        Backend.View<EtradeContract.View> view = new Backend.View<>(EtradeContract.View.class);
        presenter(view).deleteCredentialsAndRedirect();
        view.await("navigateToIntro");
        // toString of an empty JSON array is "[]", and clearing the credentials also leaves no
        // stored user in prefs.
        assertEquals("[]", ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString());
        assertNull(prefs.getUser());
    }
}
