/*
 * Shows WebViewFragment as a dialog over LoginActivity with a reset-password URL and checks that
 * its web view loaded exactly that URL. It then hands the web view client a success URL and checks
 * the effects: the user is stored encrypted in shared preferences with the password from that URL,
 * and EtradeActivity is started with a fromResetPassword extra.
 */
package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zennelio.R;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /** The reset page shows; its success page stores the user's new credentials and opens the storefront. */
    @Test
    public void resetSuccessStoresTheUserAndOpensTheStorefront() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String url = "https://www.shop.example/b2bstorefront/resetPassword?channelmobile=true&userid=tienda.norte%40example.com";
        WebViewFragment.newInstance(url, true, R.string.reset_my_password, 2).show(activity.getSupportFragmentManager(), null);
        // show commits the fragment transaction asynchronously; idling the main looper runs it so
        // that the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 assumes the activity's own login fragment sits at 0 and the dialog was added
        // after it.
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WebView web = page.requireView().findViewById(R.id.webview_reset_password);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The client must claim the success URL by returning true, and handling it reads the
        // userid and password from its query string.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://www.shop.example/hintetradeb2bstorefront/resetPassword/success?userid=tienda.norte%40example.com&password=Nueva.Clave9"));

        SharedPrefsUtils prefs = new SharedPrefsUtils(activity);
        assertTrue(prefs.userLoggedIn());
        // The stored user is encrypted under the "user" key; decrypting it and parsing it back
        // must yield the password carried by the success URL.
        assertEquals("Nueva.Clave9", Mapping.unStringifyUser(new EncryptData().decryptInput("user", prefs.getUser())).getPassword());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EtradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromResetPassword", false));
    }
}
