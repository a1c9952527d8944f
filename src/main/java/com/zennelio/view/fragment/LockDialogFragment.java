package com.zennelio.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.zennelio.R;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.activity.HelpActivity;
import com.zennelio.view.activity.LoginActivity;
import com.zennelio.view.activity.SettingsActivity;

/**
 * What the three unlock dialogs (create PIN, enter PIN, fingerprint) share. They are shown by
 * EtradeFragment on its child fragment manager, so their parent is the storefront's view, which
 * they hand the next step to. Each has the chat bar of the other screens.
 */
abstract class LockDialogFragment extends BaseDialogFragment {

    ProgressBar progressBar;
    LinearLayout chatBtn;
    ImageView maximize_btn;
    ImageView close_chat;
    LinearLayout closePopupOverlay;
    LinearLayout minimizeLayout;

    private ChatFragment chatFragment;

    /**
     * The back key leaves the app, as on the terms dialog; the calls under way are cancelled.
     */
    abstract void backAction();

    EtradeContract.View parentView() {
        return (EtradeContract.View) getParentFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener((dlg, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                backAction();
                requireActivity().finish();
                return true;
            }
            return false;
        });
        return dialog;
    }

    void setUpChat(View view) {
        view.setFilterTouchesWhenObscured(true);
        closePopupOverlay.setOnClickListener(null);
        try {
            SharedPrefsUtils sharedPrefs = new SharedPrefsUtils(getContext());
            chatBtn.setVisibility(sharedPrefs.getChatBot() || sharedPrefs.getWebChatBot() ? View.VISIBLE : View.GONE);
        } catch (Exception e) { /* No Handling */ }
    }

    void onChatService() {
        navigateToChatWindow();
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
     * The chat shares this dialog's fragment manager, as a target fragment must; 101 is the code
     * EtradeFragment forwards to these dialogs.
     */
    private void navigateToChatWindow() {
        try {
            if (chatFragment == null) {
                chatFragment = ChatFragment.newInstance();
            }
            chatFragment.setTargetFragment(this, 101);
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

    void openSettings() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    void navigateToHelp() {
        startActivity(new Intent(getActivity(), HelpActivity.class));
    }

    public void onNavigateToLogin() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            requireActivity().finish();
        }
    }

    public void showtacView() {
        parentView().showTACView();
        dismissAllowingStateLoss();
    }

    /**
     * The reset page opens over the storefront (mode 1 with its view), which logs in again with
     * the new password once the page reports the reset.
     */
    public void showResetPasswordPage() {
        try {
            String userId = Mapping.unStringifyUser(new EncryptData().decryptInput("user",
                    new SharedPrefsUtils(getContext()).getUser())).getUserName();
            WebViewFragment.newInstance("https://www.shop.example/hintetradeb2bstorefront/resetPassword?channelmobile=true&userid=" + userId,
                    true, R.string.reset_my_password, 1, parentView())
                    .show(requireActivity().getSupportFragmentManager(), null);
            dismissAllowingStateLoss();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    /**
     * 0 is the offline case; any other type is a general failure.
     */
    public void onError(int errorType) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.trouble_logging_in))
                    .setMessage(getString(errorType == 0 ? R.string.connection_error : R.string.problems_to_log_in_text))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                    .setNegativeButton(getString(R.string.get_help), (dialog, id) -> navigateToHelp())
                    .show();
        }
    }

    public void showWrongUserPopup(WrongCredModel wrongCredModel) {
        UserPopups.showWrongUser(requireActivity(), wrongCredModel, this::navigateToHelp);
    }

    public void showBlockedUserPopup(UserBlockedInfo userInfo) {
        UserPopups.showBlocked(requireActivity(), userInfo);
    }

    public void showCentralBlockedUserPopup(UserBlockedInfo userInfo) {
        UserPopups.showBlocked(requireActivity(), userInfo);
    }

    public void setShowLoadingUi(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void checkForUpdate(String version) {
        parentView().checkForUpdate(version);
    }
}
