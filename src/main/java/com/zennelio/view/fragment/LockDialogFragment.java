package com.zennelio.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
abstract class LockDialogFragment extends ChatDialogFragment {

    ProgressBar progressBar;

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

    /** EtradeFragment forwards 101 to these dialogs. */
    @Override
    int chatRequestCode() {
        return 101;
    }

    void onChatService() {
        navigateToChatWindow();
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
