package com.zennelio.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennelio.utils.SharedPrefsUtils;

/**
 * A dialog with the chat bar of the other screens: the chat button, the minimised chat and the
 * overlay that asks before closing it. Each subclass's ViewBinding binds the views and the clicks.
 */
abstract class ChatDialogFragment extends BaseDialogFragment {

    LinearLayout chatBtn;
    ImageView maximize_btn;
    ImageView close_chat;
    LinearLayout closePopupOverlay;
    LinearLayout minimizeLayout;

    private ChatFragment chatFragment;

    /** The request code that the chat's result comes back with. */
    int chatRequestCode() {
        return 0;
    }

    void setUpChat(View view) {
        view.setFilterTouchesWhenObscured(true);
        closePopupOverlay.setOnClickListener(null);
        try {
            SharedPrefsUtils sharedPrefs = new SharedPrefsUtils(getContext());
            chatBtn.setVisibility(sharedPrefs.getChatBot() || sharedPrefs.getWebChatBot() ? View.VISIBLE : View.GONE);
        } catch (Exception e) { /* No Handling */ }
    }

    void onActionMaximize() {
        navigateToChatWindow();
    }

    void showChatClosePopupView() {
        closePopupOverlay.setVisibility(View.VISIBLE);
    }

    void onActionCloseChatYes() {
        closePopupOverlay.setVisibility(View.GONE);
        showChatMinimize(false);
        if (chatFragment != null) {
            chatFragment.dismiss();
        }
    }

    void onActionCloseChatNo() {
        closePopupOverlay.setVisibility(View.GONE);
    }

    private void showChatMinimize(boolean minimize) {
        minimizeLayout.setVisibility(minimize ? View.VISIBLE : View.GONE);
        chatBtn.setVisibility(minimize ? View.GONE : View.VISIBLE);
    }

    /**
     * The chat shares this dialog's fragment manager, as a target fragment must.
     */
    void navigateToChatWindow() {
        try {
            if (chatFragment == null) {
                chatFragment = ChatFragment.newInstance();
            }
            chatFragment.setTargetFragment(this, chatRequestCode());
            if (chatFragment.isAdded()) {
                //noinspection ConstantConditions
                chatFragment.getDialog().show();
            } else {
                chatFragment.show(getParentFragmentManager(), null);
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && getActivity() != null && Activity.RESULT_OK == resultCode) {
            showChatMinimize(data.getBooleanExtra("status", false));
        }
    }
}
