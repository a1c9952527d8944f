/*
 * Tests the help screen's web chat. The chat opens when the backend's flags have the bot turned
 * off. Minimize hides the dialog and shows a bar in the activity, and maximize shows the dialog
 * again. Close first shows a confirmation popup, and "yes" removes the fragment. Links that leave
 * the shop are handed to another activity, and the back key minimizes the chat instead of closing
 * it.
 */
package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.zennelio.R;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Before
    public void setUp() {
        // Each test needs the backend running, because openWebChat edits its state and the chat
        // fetches its flags and page from it.
        Screens.startBackend();
    }

    /** The backend's flags pick the web chat; minimize leaves a bar; close asks, then ends the chat. */
    @Test
    public void webChatMinimizesToABarAndClosesAfterAsking() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ChatFragment chat = openWebChat(activity);
        View chatView = chat.requireView();
        // The web view must load the storefront's web-chat page.
        assertEquals("https://www.shop.example/hintetradeb2bstorefront/webchatpage",
                shadowOf((WebView) chatView.findViewById(R.id.webview_chat)).getLastLoadedUrl());

        Screens.click(chatView.findViewById(R.id.mini_chat));
        // Minimizing only hides the dialog; the fragment stays added, which is why maximize can
        // show the same dialog again.
        assertFalse(chat.requireDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minimized_view_layout).getVisibility());

        Screens.click(activity.findViewById(R.id.maximize_btn));
        assertTrue(chat.requireDialog().isShowing());
        Screens.click(chatView.findViewById(R.id.close_chat));
        // Close does not end the chat at once; it only reveals the confirmation popup inside the
        // chat view.
        assertEquals(View.VISIBLE, chatView.findViewById(R.id.close_popup).getVisibility());
        Screens.click(chatView.findViewById(R.id.btn_chat_yes));
        // Removing the fragment is committed on the main looper, so isAdded is checked only after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isAdded());
        // Once the chat ends, the help screen's chat button is visible again so a new chat can
        // start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chatBtn).getVisibility());
    }

    /** A link out of the shop opens as written; the back key minimizes the chat as its button does. */
    @Test
    public void linkOutOpensAsWrittenAndBackMinimizes() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ChatFragment chat = openWebChat(activity);
        WebView web = chat.requireView().findViewById(R.id.webview_chat);
        Uri link = Uri.parse("https://pedidos.example.com/Ruta?Id=AbC");
        // A dynamic proxy answers every method with the link, so the client's getUrl() returns it.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> link);
        // A true result means the web view does not load the link itself; the next started
        // activity must carry the link unchanged as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getData());

        Dialog dialog = chat.requireDialog();
        // Both the key-down and the key-up are sent, because a Dialog treats back as pressed only
        // when the up follows a tracked down.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Unlike the close path, back keeps the fragment added and shows the minimized bar.
        assertTrue(chat.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minimized_view_layout).getVisibility());
    }

    /** The backend's flags pick the web chat, which opens from the help screen's chat button. */
    private static ChatFragment openWebChat(HelpActivity activity) {
        // The flag is cleared in the backend's state before the click, so the flags the chat
        // fetches select the web chat rather than the bot.
        ShopBackend.state().getAsJsonObject("chatFlags").addProperty("chatBotFlag", false);
        Screens.click(activity.findViewById(R.id.chatBtn));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is taken because the activity already holds a fragment at index 0.
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // The web-chat header becomes visible only after the flags arrive, so the chat is returned
        // only once that wait has ended.
        Screens.await("web chat", () -> chat.requireView().findViewById(R.id.relative_web_chat_header).getVisibility() == View.VISIBLE);
        return chat;
    }
}
