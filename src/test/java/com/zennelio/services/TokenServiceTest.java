/*
 * Runs TokenService's handler on the test thread with a push token, user name and password as
 * extras, then checks that the backend's user record lists that token. The backend is registered
 * and HTTPS started first, and a default FirebaseApp is made if missing.
 */
package com.zennelio.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Https;
import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest {

    /** The service registers the device's push token for the user whose name and password it is given. */
    @Test
    public void registersThePushTokenForTheUser() throws InterruptedException {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        ShopBackend.register();
        Https.start();

        // onHandleIntent is called directly rather than through startService.
        new TokenService().onHandleIntent(new Intent()
                .putExtra("token_service_token", "fcm-device-2")
                .putExtra("token_service_username", "tienda.norte@example.com")
                .putExtra("token_service_password", "Cerveza#2024"));

        // Polls for up to 15 seconds, idling the main looper where replies are delivered, and
        // sleeps 5 ms between checks. The loop ends as soon as the token list is non-empty.
        long end = System.currentTimeMillis() + 15000;
        while (ShopBackend.user("tienda.norte@example.com").getAsJsonArray("pushTokens").size() == 0
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checked after the loop, so a timeout shows up here as a failed assertion.
        assertTrue(ShopBackend.user("tienda.norte@example.com").get("pushTokens").toString().contains("fcm-device-2"));
    }
}
