/*
 * Checks that ChatPresenter takes its chat flags from the backend. One flag is switched off in
 * ShopBackend's state before the call, and the arguments of the recording view's chatFlag call
 * must show that change.
 */
package com.zennelio.presenter;

import static org.junit.Assert.assertArrayEquals;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.ChatContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatPresenterTest {

    /** The chat screen offers the chats that the server's flags turn on. */
    @Test
    public void chatFlagsComeFromTheServer() {
        Backend.start();
        ShopBackend.state().getAsJsonObject("chatFlags").addProperty("webChatFlag", false);
        Backend.View<ChatContract.View> view = new Backend.View<>(ChatContract.View.class);
        ChatPresenter presenter = new ChatPresenter(new SharedPrefsUtils(RuntimeEnvironment.getApplication()), new EncryptData());
        presenter.setView(view.view);

        presenter.getChatFlag();
        view.await("chatFlag");

        // The first argument follows the webChatFlag set to false above; the second is the true
        // value from the backend's default data.
        assertArrayEquals(new Object[] {false, true}, view.args("chatFlag"));
    }
}
