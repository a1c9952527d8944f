package com.zennelio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.zennelio.R;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    @Before
    public void setUp() {
        Screens.startBackend();
    }

    /** The backend's flags pick the web chat; minimize leaves a bar; close asks, then ends the chat. */
    @Test
    public void webChatMinimizesToABarAndClosesAfterAsking() {
        ShopBackend.state().getAsJsonObject("chatFlags").addProperty("chatBotFlag", false);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Screens.click(activity.findViewById(R.id.chatBtn));
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().getFragments().get(1);
        View chatView = chat.requireView();
        Screens.await("web chat", () -> chatView.findViewById(R.id.relative_web_chat_header).getVisibility() == View.VISIBLE);
        assertEquals("https://www.shop.example/hintetradeb2bstorefront/webchatpage",
                shadowOf((WebView) chatView.findViewById(R.id.webview_chat)).getLastLoadedUrl());

        Screens.click(chatView.findViewById(R.id.mini_chat));
        assertFalse(chat.requireDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.minimized_view_layout).getVisibility());

        Screens.click(activity.findViewById(R.id.maximize_btn));
        assertTrue(chat.requireDialog().isShowing());
        Screens.click(chatView.findViewById(R.id.close_chat));
        assertEquals(View.VISIBLE, chatView.findViewById(R.id.close_popup).getVisibility());
        Screens.click(chatView.findViewById(R.id.btn_chat_yes));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chatBtn).getVisibility());
    }
}
