package com.zennelio.view;

/**
 * Help screen contract covering permission checks, calling and password reset.
 */
public interface HelpContract {


    public interface View {

        void onAskForPermission();

        void onNavigateToLogin();

        void onPhoneIntent();

        /**
         * Passes the URL together with whether it is the password recovery page.
         */
        void onOpenWrapper(String url, boolean isRecoveryPassword);
    }

    public interface Presenter {

        void onCheckForPermission();

        void onActionBack();

        void onResetPassword();
    }

}
