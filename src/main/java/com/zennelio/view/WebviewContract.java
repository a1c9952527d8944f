package com.zennelio.view;

import android.net.MailTo;

import com.zennelio.data.net.model.LoginCredentials;

/**
 * Pairs the web view screen with its presenter. Mail and phone actions arrive as strings, and the
 * view has matching MailTo and phone-number requests. After a password reset, the presenter takes
 * the new credentials, with or without navigating.
 */
public interface WebviewContract {


    public interface View {

        void navigateToEtrade();

        void onEmailRequest(MailTo mailTo);

        void onPhoneRequest(String phoneNumber);

        void requestPermissionDialog();

        void permissionPermanitlyDeniedDialog();
    }

    public interface  Presenter {

        void onMailAction(String mail);

        void onPhoneAction(String phone);

        void onResetSuccessAction(LoginCredentials credentials);
        void onResetSuccessActionWithoutNavigate(LoginCredentials credentials);
    }

}
