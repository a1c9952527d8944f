/*
 * Drives LoginActivity under Robolectric to the terms-and-conditions fragment that a login opens
 * as a child of the login fragment, then checks both of its outcomes. setUp starts the backend
 * before each test. termsAfterLogin fills in the credentials, clicks login and waits until the
 * child fragment has a view. The test calls that helper on two fresh activities, one for cancel
 * and one for accept. After accept it reads the started intent and the user record that
 * ShopBackend keeps.
 */
package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zennelio.R;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class TACFragmentTest {

    @Before
    public void setUp() {
        // The login click in termsAfterLogin goes to this backend, so it is started before any
        // activity is built.
        Screens.startBackend();
    }

    /** A user who has not accepted the terms gets them after login: cancel goes back, accept opens the storefront. */
    @Test
    public void termsAfterLoginCancelGoesBackAcceptOpensTheStorefront() {
        LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.click(termsAfterLogin(cancelled).requireView().findViewById(R.id.cancel_btn));
        // The next started intent is read from the shadow without waiting, so cancel is expected
        // to start LoginActivity within the click itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TACFragment terms = termsAfterLogin(activity);
        WebView page = terms.requireView().findViewById(R.id.webview_tac);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // onPageFinished is called twice with the URL the web view last loaded, and the accept
        // button is asserted enabled only after both calls.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(terms.requireView().findViewById(R.id.btn_tacaccept).isEnabled());
        Screens.click(terms.requireView().findViewById(R.id.btn_tacaccept));

        // Unlike the cancel path, the storefront start is awaited through Screens.awaitStarted
        // instead of being read at once.
        Intent next = Screens.awaitStarted(activity);
        assertEquals(EtradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromTac", false));
        // Accepting must also reach the backend: the user's termsAccepted field reads back as
        // true.
        assertTrue(ShopBackend.user("abarrotes.sol@example.com").get("termsAccepted").getAsBoolean());
    }

    private static TACFragment termsAfterLogin(LoginActivity activity) {
        ((EditText) activity.findViewById(R.id.et_username)).setText("abarrotes.sol@example.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("Sol-de-Mayo7");
        Screens.click(activity.findViewById(R.id.btn_login));
        Fragment login = activity.getSupportFragmentManager().findFragmentById(R.id.content_login);
        // The terms fragment is the login fragment's first child; waiting for a view as well as a
        // child means requireView in the test cannot throw.
        Screens.await("terms", () -> !login.getChildFragmentManager().getFragments().isEmpty()
                && login.getChildFragmentManager().getFragments().get(0).getView() != null);
        return (TACFragment) login.getChildFragmentManager().getFragments().get(0);
    }
}
