/*
 * Calls the push service directly with hand-built RemoteMessages, then checks what lands in the
 * notification shade and which activity a tap starts. Before each test a default FirebaseApp is
 * made if missing, and a fresh service is set up. The service shares the sign-in flag and stored
 * user with the test through SharedPrefsUtils on the application context, so changing the
 * logged-in flag between pushes changes where a tap leads. tapOnly checks the single posted
 * notification, clears the shade, fires its content intent and returns the activity intent that
 * was started. Two more checks: Marketing Cloud pushes go to that SDK, and new tokens are either
 * stored or passed to TokenService.
 */
package com.zennelio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class FirebaseMsgServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefsUtils prefs = new SharedPrefsUtils(app);
    /**
     * Robolectric's NotificationManager records posted notifications, which the tests read back as
     * the shade.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private FirebaseMsgService service;

    @Before
    public void setUp() {
        // Only the first setup in a process creates the default app, so it is never initialised
        // twice.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        service = Robolectric.setupService(FirebaseMsgService.class);
    }

    /**
     * Arguments alternate key and value; message("a", "1", "b", "2") builds a bundle {a=1, b=2}.
     * An odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static RemoteMessage message(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** The one posted notification's tap: the activity it starts. */
    private Intent tapOnly(String title, String text) throws Exception {
        // Requiring exactly one active notification makes index 0 this push's notification; a
        // leftover notification fails the test here.
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification n = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Clearing the shade lets the next tapOnly call in the same test see only its own
        // notification.
        notifications.cancelAll();
        // Firing the content intent makes Robolectric record the activity start on the application
        // shadow, and getNextStartedActivity takes that record off.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A push posts its title and text; its tap opens the storefront at its path when signed in, else the intro. */
    @Test
    public void pushPostsANotificationWhoseTapOpensTheStorefrontAtItsPath() throws Exception {
        // Set before the push arrives, so a tap leads to the storefront.
        prefs.preferencesIsLoggedIn(true);
        // The gcm.n.title and gcm.n.body keys give the notification its title and text. The
        // urlPath value is expected back as url_bundle, with render_type naming the key it came
        // from.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Pedido enviado",
                "gcm.n.body", "Tu pedido va en camino", "urlPath", "/my-account/orders"));
        Intent opened = tapOnly("Pedido enviado", "Tu pedido va en camino");
        assertEquals(EtradeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/my-account/orders", opened.getStringExtra("url_bundle"));
        assertEquals("urlPath", opened.getStringExtra("render_type"));

        prefs.preferencesIsLoggedIn(false);
        // This time the path is sent under key_1 instead of urlPath, and it still reaches
        // url_bundle.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Ofertas",
                "gcm.n.body", "Nuevas promociones", "key_1", "/promociones"));
        opened = tapOnly("Ofertas", "Nuevas promociones");
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/promociones", opened.getStringExtra("url_bundle"));
    }

    /** Each of two notifications, signed in or not, opens its own path, whichever is tapped first. */
    @Test
    public void eachNotificationOpensItsOwnPath() throws Exception {
        // Runs the same two-notification check once signed in and once signed out.
        for (boolean signedIn : new boolean[] {true, false}) {
            prefs.preferencesIsLoggedIn(signedIn);
            service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Pedido", "gcm.n.body", "enviado", "urlPath", "/pedidos"));
            // A second post that collides with the first replaces it rather than adding one, so
            // the count stays at one until the keys differ.
            while (notifications.getActiveNotifications().length < 2) {   // again should its random key meet the first's
                service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Ofertas", "gcm.n.body", "nuevas", "urlPath", "/ofertas"));
            }
            // Pending intents that are equal in intent and request code share one set of extras.
            // Matching each tap's path to its title shows the two stayed apart.
            for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
                n.getNotification().contentIntent.send();
                String title = n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                assertEquals(title.equals("Pedido") ? "/pedidos" : "/ofertas", shadowOf(app).getNextStartedActivity().getStringExtra("url_bundle"));
            }
            // Without this, the next pass would start with this pass's two notifications still
            // active, and the loop's condition would already hold.
            notifications.cancelAll();
        }
    }

    /** A data-only push without a title still posts its subtitle. */
    @Test
    public void dataOnlyPushWithoutTitleIsPosted() throws Exception {
        // No title key is sent, so the title is empty. The logged-in flag is never set in this
        // test, so the tap goes to the intro with no path.
        service.onMessageReceived(message("subtitle", "Tienes un mensaje"));
        Intent opened = tapOnly("", "Tienes un mensaje");
        assertEquals(IntroActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(opened.getStringExtra("url_bundle"));
    }

    /** A Marketing Cloud push goes to that SDK and posts nothing of the app's own. */
    @Test
    public void marketingCloudPushGoesToItsSdk() {
        // The _sid key marks the push as one the Marketing Cloud SDK handles.
        RemoteMessage push = message("_sid", "SFMC", "alert", "Promo", "title", "Promo");
        service.onMessageReceived(push);
        SFMCSdk.requestSdk(sdk -> sdk.mp(module -> {
            // Compares by identity against the very message object handed to the service.
            assertTrue(module.getPushMessageManager().getHandledMessages().contains(push));
        }));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    /** A new token is kept while signed out; while signed in, TokenService registers it for the stored user. */
    @Test
    public void newTokenIsStoredWhileSignedOutAndRegisteredWhileSignedIn() throws Exception {
        // Stores the user in the same encrypted JSON form MappingTest describes, so the service
        // can recover the name and password for the registration intent.
        prefs.preferencesUser(new EncryptData().encryptInput("user",
                Mapping.stringifyUser(new LoginCredentials("tienda.norte@example.com", "Cerveza#2024"))));
        prefs.preferencesIsLoggedIn(true);
        service.onNewToken("fcm-token-while-signed-in");
        // While signed in, the token is not kept locally; it leaves in the service intent instead.
        assertEquals("", prefs.getDeviceToken());
        // getNextStartedService takes off the intent recorded by startService, which names the
        // service and carries the token and credentials.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(TokenService.class.getName(), registration.getComponent().getClassName());
        assertEquals("fcm-token-while-signed-in", registration.getStringExtra("token_service_token"));
        assertEquals("tienda.norte@example.com", registration.getStringExtra("token_service_username"));
        assertEquals("Cerveza#2024", registration.getStringExtra("token_service_password"));

        prefs.preferencesIsLoggedIn(false);
        service.onNewToken("fcm-token-new");
        assertEquals("fcm-token-new", prefs.getDeviceToken());
        // The signed-in intent was already taken off above, so null shows that no registration was
        // started while signed out.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
