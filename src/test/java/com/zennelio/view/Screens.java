package com.zennelio.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.Https;
import standin.ShopBackend;

/**
 * Test help for the screens: the shop's backend stand-in with its shipped data, and waiting on
 * the main looper, where the backend's replies arrive.
 */
public final class Screens {

    private Screens() {
    }

    public static void startBackend() {
        Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        ShopBackend.register();
        Https.start();
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Taps the view and runs the main looper: ButterKnife's debouncing listeners ignore every
     * tap until the looper has run once after the last one.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that this one starts. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await("started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
