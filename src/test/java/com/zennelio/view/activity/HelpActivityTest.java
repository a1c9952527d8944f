/*
 * Drives the help screen's three buttons. Reset shows a web page fragment loading the stored
 * forgot-password URL with channelmobile=true added. Call asks for CALL_PHONE with request code
 * 1003 and dials only after the grant is delivered. Email starts a send intent to the support
 * address.
 */
package com.zennelio.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.zennelio.R;
import com.zennelio.view.Screens;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.fragment.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** Reset opens the reset page; call dials once the permission is granted; email opens a mail. */
    @Test
    public void helpResetsDialsAfterThePermissionAndMails() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        SharedPrefsUtils prefs = new SharedPrefsUtils(activity);
        // Stored before the tap so the reset page is built from it.
        prefs.preferencesPreferredForgotUrl("hintetradeb2bstorefront/resetPassword");

        Screens.click(activity.findViewById(R.id.btn_reset));
        // A further idle lets the fragment transaction that the tap posted commit before the
        // fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is the second fragment, after the one the screen already holds.
        WebViewFragment page = (WebViewFragment) activity.getSupportFragmentManager().getFragments().get(1);
        WebView web = page.requireView().findViewById(R.id.webview_reset_password);
        assertEquals(prefs.getForgotPasswordUrl() + "?channelmobile=true", shadowOf(web).getLastLoadedUrl());

        Screens.click(activity.findViewById(R.id.btn_call));
        // This request code must match the one passed back to onRequestPermissionsResult below.
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Clears any activity recorded before the grant, so the next read is the dial started in
        // response to the result.
        shadowOf(activity).getNextStartedActivity();
        // Granting in the shadow lets a permission check inside the callback pass.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric records the permission request but does not answer it, so the result is
        // delivered by hand.
        activity.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100199", dial.getDataString());

        Screens.click(activity.findViewById(R.id.btn_email));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
