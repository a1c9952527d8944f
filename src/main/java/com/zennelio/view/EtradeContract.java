package com.zennelio.view;

import android.app.Activity;
import android.content.Context;
import android.net.MailTo;

import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.utils.SharedPrefsUtils;

import java.io.File;

/**
 * Pairs the main web screen with its presenter. The presenter handles the current URL and session
 * actions: silent login, login, logout, timeout, PIN display and device-token registration. It
 * also handles mail, phone and download requests. The view offers matching calls such as
 * onEmailRequest, onPhoneRequest and onOpenFile, plus navigation, loading and toolbar updates, and
 * hands out its Context, Activity and SharedPrefsUtils.
 */
public interface EtradeContract {

    interface Presenter{
        String getURL();
        void setUrl(String url);
        void silentLogin();
        void onLogin();
        void onLogout();
        void onMailAction(String mail);
        void onPhoneAction(String phone);
        void deleteCredentialsAndRedirect();
        void killSession();
        void performBack();
        void onTimeout();
        void onShowPin();

        /**
         * The four arguments match the first four of WebView's DownloadListener.onDownloadStart;
         * the content length is not passed.
         */
        void onDownloadFile(String url, String userAgent, String contentDisposition, String mimeType);

        void setNotificationRedirect(Boolean redirect);

        Boolean getNotificationRedirect(String url);
        void refreshWelcomePage();
        void checkIntroSliderAvailable();

        /**
         * The flag tells the presenter whether the call is only an update check (true) or also
         * continues to the login (false).
         */
        void getMaintenancePageInfo(boolean isUpdate);

        /**
         * Takes the login credentials along with the email and password as separate strings.
         */
        void registerDeviceToken(final LoginCredentials credentials, final String email, final String password);
    }

    interface View {
        void openEtrade(String url);
        /**
         * Overload of openEtrade that carries login credentials along with the URL.
         */
        void openEtrade(LoginCredentials credentials, String url);
        void onError(int errorType);
        void onCreatePin();
        void onScanFingerprint();
        void hideBottomNav();
        void backPressed();
        void closeApp();
        void onEnterPin();
        void clearCache();
        void onOpenFile(File file);
        Context getContext();
        void onEmailRequest(MailTo mailTo);
        void navigateToIntro();
        void navigateToLogin();
        void onPhoneRequest(String phoneNumber);
        void checkForUpdate(String version);

        void checkIntroSlider(boolean loginAgain);

        void showIntroSlider(IntroSliderModel introSliderModel);

        void onshowLoading(boolean isshowloading);

        void updateBottomNavButtomOnPageOpen(String url);

        void visiblityoftoolbar(boolean clickasHome,String url);

        void  clearNotificationData();

        void onSendToBrowser(String url);

        void setUpWebViewClient();

        void  showWebview();

        void showTACView();

        /**
         * Gives the presenter the view's SharedPrefsUtils instance.
         */
        SharedPrefsUtils getSharedPref();

        Activity getActivityValue();

        void openShelfwiseApp();
        void showRateApp();
    }
}
