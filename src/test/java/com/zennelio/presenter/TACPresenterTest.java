/*
 * Checks the terms presenter against the backend. A user who logs in and is sent to the terms view
 * accepts the terms, and the next login reaches the storefront. With no stored user, accepting
 * reports an error to the view.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertEquals;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.TACContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TACPresenterTest {

    /** Terms accepted on the terms screen are kept by the server: the next login skips them. */
    @Test
    public void acceptedTermsAreNotAskedAgain() {
        Backend.start();
        SharedPrefsUtils prefs = new SharedPrefsUtils(RuntimeEnvironment.getApplication());
        // The last argument names the view callback this login must end in. It differs from the
        // second login below, and that difference is what shows the acceptance was kept.
        Backend.login(prefs, "abarrotes.sol@example.com", "Sol-de-Mayo7", "showtacView");

        Backend.View<TACContract.View> view = new Backend.View<>(TACContract.View.class);
        TACPresenter presenter = new TACPresenter(prefs, new EncryptData());
        presenter.setView(view.view);
        presenter.AcceptTAC();
        // Waiting for this callback lets the acceptance reply arrive before the second login
        // starts.
        view.await("onNavigateToWebview");

        Backend.login(prefs, "abarrotes.sol@example.com", "Sol-de-Mayo7", "navigateToEtrade");
    }

    /** Without a stored user the terms can't be accepted: the error shows. */
    @Test
    public void acceptingWithoutAStoredUserShowsTheError() {
        Backend.View<TACContract.View> view = new Backend.View<>(TACContract.View.class);
        TACPresenter presenter = new TACPresenter(new SharedPrefsUtils(RuntimeEnvironment.getApplication()), new EncryptData());
        presenter.setView(view.view);
        presenter.AcceptTAC();
        // onError receives 1 as its first argument in this case.
        assertEquals(1, view.args("onError")[0]);
    }
}
