package com.zennelio.view;

import android.content.Context;

/**
 * Pairs the terms-and-conditions view with its presenter, whose AcceptTAC accepts the terms; the
 * view can then move to the intro or the web view.
 */
public interface TACContract {

    public interface View {

        void onError(int errorType);

        void onNavigateToIntro();

        void showResetPasswordPage();

        void onNavigateToWebview();

        public Context getContext();

        void showLoading(boolean isActive);
    }

    public interface Presenter {

        void backAction();

        void AcceptTAC();
    }

}
