package com.zennelio.view;

import android.content.Context;

import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;

/**
 * Pairs the fingerprint login view with its presenter. The presenter prepares the keystore and
 * starts or stops listening. The view gets success, error, blocked-user and wrong-credential
 * popups, reset, terms and update prompts, or a switch to PIN or login.
 */
public interface FingerprintContract {

    public interface View {

        void onError(int errorType);

        void setShowLoadingUi(boolean show);

        public Context getContext();

        void onNavigateToPin();

        void onNavigateToLogin();

        void onSuccess();

        void onError();

        void showResetPasswordPage();

        void showBlockedUserPopup(UserBlockedInfo userInfo);
        void showWrongUserPopup(WrongCredModel wrongCredModel);
        void showCentralBlockedUserPopup(UserBlockedInfo userInfo);
        void showtacView();
        void checkForUpdate(String version);
    }

    public interface Presenter {

        void backAction();

        void onChangeToPin();

        void stopListening();

        void startListening();

        void initKeystore();
        void getMaintenancePageInfo(boolean isUpdate);
    }

}
