/*
 * Tests the legal-info screen: it shows the app version, and tapping terms and then privacy opens
 * one page fragment each. Each page shows its title and loads the URL stored in SharedPrefsUtils.
 * The URLs are stored after setup but before the clicks, so the test expects each page to read its
 * URL when it opens, not when the activity is created.
 */
package com.zennelio.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennelio.R;
import com.zennelio.view.Screens;
import com.zennelio.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LegalInfoActivityTest {

    /** The version shows; terms and privacy each open their page under their title. */
    @Test
    public void legalInfoShowsTheVersionAndOpensTermsAndPrivacy() {
        LegalInfoActivity activity = Robolectric.buildActivity(LegalInfoActivity.class).setup().get();
        // This is the same preferences store the activity reads, so values written here are what
        // the pages load.
        SharedPrefsUtils prefs = new SharedPrefsUtils(activity);
        prefs.preferencesPreferredTermsConditionsUrl("hintetradeb2bstorefront/termsAndConditions");
        prefs.preferencesPreferredPrivacyUrl("hintetradeb2bstorefront/privacyPolicy");
        // The expected version text is fixed here, so it must change whenever the app version
        // changes.
        assertEquals("v2.8", ((TextView) activity.findViewById(R.id.tw_version)).getText().toString());

        Screens.click(activity.findViewById(R.id.legal_terms));
        Screens.click(activity.findViewById(R.id.privacy));
        // Runs the queued main-looper work so that both fragment transactions have been committed
        // before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 holds a fragment the activity already had, and indexes 1 and 2 follow the click
        // order, terms then privacy, so swapping the clicks would swap the expected pages.
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        assertPage(shown.get(1), R.string.legal_terms_and_conditions, prefs.getTermsConditionsUrl());
        assertPage(shown.get(2), R.string.note_of_privacy, prefs.getPrivacyUrl());
    }

    private static void assertPage(Fragment page, int title, String url) {
        // The page's title is resolved through the fragment's own resources, so the check does not
        // depend on the locale.
        assertEquals(page.getString(title), ((TextView) page.requireView().findViewById(R.id.header)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.requireView().findViewById(R.id.webview_legal_terms)).getLastLoadedUrl());
    }
}
