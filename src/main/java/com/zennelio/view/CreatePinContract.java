package com.zennelio.view;

import android.content.Context;

/**
 * Pairs the PIN-creation view with its presenter. The presenter stores the PIN and the chosen auth
 * method, and the view offers the next steps: fingerprint dialog, intro, web view or terms view.
 */
public interface CreatePinContract {


    public interface View {

        void onError(int errorType);

        public Context getContext();

        void onFingerprintAuthDialog();

        void onNavigateToIntro();

        void onNavigateToWebview();

        void showLoading(boolean isActive);

        void showtacView();
    }

    public interface Presenter {

        void backAction();

        void storePin(String userPin);

        void onStorePinFinished();

        void storeAuthMethod(int authMethod);

        void onReset();

        void onLogin(boolean isLogin);

    }

}
