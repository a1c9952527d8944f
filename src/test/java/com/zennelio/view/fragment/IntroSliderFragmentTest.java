/*
 * Tests the intro slider shown after an unlock. The slider shows the backend's slides over the
 * storefront. Only the last slide shows the enter button. Enter dismisses the slider, reloads the
 * welcome page and records every slide as accepted for the user on the backend.
 */
package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennelio.view.Screens;
import com.zennelio.view.activity.EtradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class IntroSliderFragmentTest {

    /** After the unlock the backend's slides show; enter on the last accepts them and opens the storefront. */
    @Test
    public void enterOnTheLastSlideAcceptsThemAndOpensTheStorefront() {
        Storefront.signIn();
        EtradeActivity activity = Storefront.open(new Intent().putExtra("fromTac", true));
        Storefront.awaitPage(activity, "welcome");
        Storefront.shell(activity).checkIntroSlider(false);   // as an unlock dialog hands on
        // Waits until the slider's dialog is showing inside the storefront shell.
        IntroSliderFragment slider = Storefront.awaitDialog(activity, IntroSliderFragment.class);

        // The page count comes from the adapter; for example, two slides give a last index of 1.
        int last = slider.slider_viewPager.getAdapter().getCount() - 1;
        slider.slider_viewPager.setCurrentItem(last);
        // The enter button is expected to be visible only once the last slide is current.
        assertEquals(View.VISIBLE, slider.slider_enterBtn.getVisibility());
        // The web view is sent to a blank page first, so the later wait for "welcome" can only
        // pass on a fresh load caused by enter.
        Storefront.web(activity).loadUrl("about:blank");
        Screens.click(slider.slider_enterBtn);

        Storefront.awaitPage(activity, "welcome");
        assertFalse(slider.isAdded());
        // The user's accepted list on the backend must hold both slide ids in order, which matches
        // a count of two slides.
        assertEquals("[\"slider-bienvenida\",\"slider-pedidos\"]",
                ShopBackend.user(Storefront.USER).get("acceptedSliders").toString());
    }
}
