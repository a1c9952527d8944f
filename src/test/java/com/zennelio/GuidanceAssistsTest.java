package com.zennelio;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zennelio.view.Screens;
import com.zennelio.view.activity.IntroActivity;
import com.zennelio.view.activity.LegalInfoActivity;
import com.zennelio.view.activity.LoginActivity;

import is.leap.android.LeapSharedPref;
import is.leap.android.aui.ui.assist.view.RippleView;
import is.leap.android.aui.ui.assist.view.RoundedCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GuidanceService;

/**
 * The guidance SDK in the running app, against the shop's backend stand-in (whose flags turn the
 * guidance on) and the guidance service stand-in's config for the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceAssistsTest {

    /** The beacon on the intro's login button, the discovery on login and the card on legal info, each on its screen only. */
    @Test
    public void assistsShowOnTheirScreensAndOneDismissedByTheUserStopsShowing() {
        ActivityController<IntroActivity> intro = open(IntroActivity.class, null);
        View login = intro.get().findViewById(R.id.btn_login);
        await(intro.get(), RippleView.class);

        tap(intro.get(), login);   // the beacon's anchor: dismissed by the user, once is its limit
        ActivityController<LoginActivity> signIn = open(LoginActivity.class, intro);
        await(signIn.get(), RoundedCardView.class);
        assertNull(find(signIn.get().getWindow().getDecorView(), RippleView.class));
        tap(signIn.get(), signIn.get().findViewById(R.id.logo_layout));   // beside the discovery: it counts toward its limit
        Screens.await("discovery dismissed", () -> "1".equals(profile("n_dismissed_by_user_301")));

        ActivityController<LegalInfoActivity> legal = open(LegalInfoActivity.class, signIn);
        await(legal.get(), RoundedCardView.class);

        ActivityController<IntroActivity> back = open(IntroActivity.class, legal);
        settle();
        assertNull(find(back.get().getWindow().getDecorView(), RippleView.class));
        Screens.await("events", () -> GuidanceService.eventNames().contains("element_seen")
                && GuidanceService.eventNames().contains("flow_opt_out"));
    }

    static String profile(String key) {
        return String.valueOf(LeapSharedPref.getInstance().getUserProfileSharedPref().getAll().get(key));
    }

    /** Shows the screen as the user reaches it, the one before going to the background. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, ActivityController<?> before) {
        if (before == null) {
            Screens.startBackend();
            GuidanceService.register();
        } else {
            before.pause().stop();
        }
        return Robolectric.buildActivity(screen).setup().visible();
    }

    /** The SDK detects on its own threads and shows on the main one. */
    static <T extends View> T await(Activity screen, Class<T> type) {
        Screens.await(type.getSimpleName(), () -> find(screen.getWindow().getDecorView(), type) != null);
        return find(screen.getWindow().getDecorView(), type);
    }

    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger's tap: down and up at the view's middle, through the window, where the SDK's views lie over the app's. */
    static void tap(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
