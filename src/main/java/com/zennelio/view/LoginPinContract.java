package com.zennelio.view;

import android.content.Context;

import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;

/**
 * Pairs the PIN login view with its presenter. onCheckPin answers synchronously with a boolean.
 * The view has separate callbacks for a correct PIN, a correct login status, errors, popups,
 * terms, updates and navigation to login.
 */
public interface LoginPinContract {

    public interface View {

        void onError(int errorType);

        public Context getContext();

        void onEnterPinCorrect();

        void onLoginStatusCorrect();

        /**
         * No-argument onError, separate from onError(int).
         */
        void onError();

        void showResetPasswordPage();

        void showWrongUserPopup(WrongCredModel wrongCredModel);

        void showBlockedUserPopup(UserBlockedInfo userInfo);
        void showCentralBlockedUserPopup(UserBlockedInfo userInfo);

        void setShowLoadingUi(boolean show);

        void onNavigateToLogin();
        void showtacView();
        void checkForUpdate(String version);
    }

    public interface Presenter {

        void backAction();

        void onReset();

        void onError();

        boolean onCheckPin(String pin);

        void onLogin();

    }

}
