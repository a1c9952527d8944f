package com.zennelio.view;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Pairs the intro screen with its presenter. The presenter's silent-login and settings calls may
 * lead the view to the web screen or to the login form.
 */
public interface IntroContract {

    public interface View {

        void onError(int errorType);

        public Context getContext();

        void setShowLoadingUi(boolean show);

        void navigateToEtrade(String url);

        void navigateToLoginForm();
    }

    public interface Presenter {

        void performBack();

        /**
         * Both presenter calls declare five checked exceptions (certificate, algorithm, keystore,
         * key-management and I/O), so every caller must catch or rethrow them.
         */
        void onSilentLogin() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException;

        void onGetSettings() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException;
    }

}
