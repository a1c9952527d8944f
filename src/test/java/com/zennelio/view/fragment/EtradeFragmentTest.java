package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zennelio.R;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.component.EtradeWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EtradeFragmentTest {

    private static final String SITE = "https://www.shop.example/hintetradeb2bstorefront";

    /** After sign-in the storefront opens with the user and token, and its web client routes what the pages open. */
    @Test
    public void storefrontOpensWithUserAndTokenAndRoutesWhatItsPagesOpen() {
        SharedPrefsUtils prefs = Storefront.signIn();
        EtradeActivity activity = Storefront.open(new Intent().putExtra("fromTac", true));
        String url = Storefront.awaitPage(activity, "welcome?site=hmx01&channelmobile=true&username=" + Storefront.USER + "&token=");
        String token = prefs.getAuthToken();
        assertTrue(url, url.endsWith("&token=" + token));
        WebView web = Storefront.web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity started = shadowOf(activity);
        while (started.getNextStartedActivity() != null) { }   // the notification permission request

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ayuda@shop.example?subject=Pedido"));
        Intent mail = started.getNextStartedActivity();
        assertEquals("ayuda@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:80012345"));
        assertEquals(Intent.ACTION_DIAL, started.getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://api.whatsapp.com/send?phone=528001234567"));
        assertEquals("api.whatsapp.com", started.getNextStartedActivity().getData().getHost());
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/shelfaudit?store=1"));
        assertEquals("market://details?id=ai.shelfwise.android", started.getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, SITE + "/cart"));

        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/notifyme?product=1"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Session timeout: its popup signs in again and reloads the storefront with a new token.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/sessiontimeout"));
        Dialog popup = ShadowDialog.getLatestDialog();
        Screens.click(popup.findViewById(R.id.btn_timeout));
        Screens.await("new token", () -> !token.equals(prefs.getAuthToken()));
        Storefront.awaitPage(activity, "&token=" + prefs.getAuthToken());
        assertFalse(popup.isShowing());

        // Back, with no page to go back to, asks before closing.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(activity.isFinishing());

        // Logout locks the storefront behind the PIN, shown once however often it is asked for.
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/logout"));
        Storefront.awaitDialog(activity, LoginPinFragment.class);
        assertTrue(client.shouldOverrideUrlLoading(web, SITE + "/logout"));
        Screens.await("settled", () -> true);
        assertEquals(1, Storefront.shell(activity).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginPinFragment).count());
    }

    /** Started offline: the no-network dialog; try again, once online, sets up the storefront as an online start. */
    @Test
    public void offlineStartShowsNoNetworkAndTryAgainSetsUpTheStorefront() {
        Storefront.signIn();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        EtradeActivity activity = Storefront.open(new Intent());
        NoNetworkDialogFragment noNetwork = Storefront.awaitDialog(activity, NoNetworkDialogFragment.class);
        assertFalse(shadowOf(Storefront.web(activity)).getWebViewClient() instanceof EtradeWebViewClient);

        // Offline reports 0, failures 1.
        EtradeFragment shell = Storefront.shell(activity);
        shell.onError(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(cm).setActiveNetworkInfo(online);
        Screens.click(noNetwork.requireView().findViewById(R.id.try_again_link));
        assertTrue(shadowOf(Storefront.web(activity)).getWebViewClient() instanceof EtradeWebViewClient);
        Storefront.awaitDialog(activity, CreatePinFragment.class);
    }

    /** Restored by the system after its process was gone, the storefront signs in again as an online start. */
    @Test
    public void storefrontRestoredAfterProcessDeathSignsInAgain() {
        Storefront.signIn();
        Intent intent = new Intent().putExtra("fromTac", true);
        Bundle saved = new Bundle();
        Robolectric.buildActivity(EtradeActivity.class, intent).setup().saveInstanceState(saved);
        EtradeActivity restored = Robolectric.buildActivity(EtradeActivity.class, intent).setup(saved).get();
        Storefront.awaitDialog(restored, CreatePinFragment.class);
    }

    /** A storefront download goes to the download manager; once it completes, the PDF opens through the FileProvider. */
    @Test
    public void completedDownloadOpensThePdf() {
        // As on a device, the public Download/ folder lies in the external storage that the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Storefront.signIn();
        EtradeActivity activity = Storefront.open(new Intent().putExtra("fromTac", true));
        Storefront.awaitPage(activity, "channelmobile=true");
        shadowOf(Storefront.web(activity)).getDownloadListener().onDownloadStart(SITE + "/invoice/F-1001.pdf",
                "Mozilla/5.0", "attachment; filename=F-1001.pdf", "application/pdf", 1024);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowActivity started = shadowOf(activity);
        while (started.getNextStartedActivity() != null) { }   // the notification permission request

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));   // the first download's id
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.zennelio.provider/download/F-1001.pdf", open.getDataString());
    }

    /** Play Core answers the update check with -9 here (no Play Store), so even a forced update shows nothing; the review it never answers. */
    @Test
    public void playCoreDecidesWhatShowsAndItsSilenceCrashesNothing() {
        Storefront.signIn();
        EtradeActivity activity = Storefront.open(new Intent().putExtra("fromTac", true));
        Storefront.awaitPage(activity, "channelmobile=true");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog shown = ShadowDialog.getLatestDialog();

        Storefront.shell(activity).checkForUpdate("99");
        WebView web = Storefront.web(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, SITE + "/orderConfirmation?order=1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
