package com.zennelio.view;

import android.content.Context;

import com.zennelio.model.SignupContentModel;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;

/**
 * Pairs the login form view with its presenter. startLogin takes the username and password, and
 * the view has showSignUpLayout for signup content. The view can also show empty-field,
 * wrong-credential, blocked-user and reset-password feedback and a terms view, or move to the web
 * screen.
 */
public interface LoginContract {

    public interface View {

        public Context getContext();

        void onError(int errorType);

        void onEmptyfield();

        void showResetPasswordPage();

        void showWrongUserPopup(WrongCredModel wrongCredModel);

        void showBlockedUserPopup(UserBlockedInfo userBlockedInfo);

        void showtacView();
        void showCentralBlockedUserPopup(UserBlockedInfo userBlockedInfo);

        void setShowLoadingUi(boolean show);

        void navigateToEtrade();

        void showSignUpLayout(SignupContentModel signupContentModel);

        /**
         * Second onError overload that also carries an error message text.
         */
        void onError(int errorType, String errorMessage);
    }

    public interface Presenter {

        void performBack();

        void startLogin(String username, String password);

        void checkUserSignup();
    }

}
