/*
 * Presenter for the intro screen that either goes straight to the main web view or fetches app
 * settings from the server and stores them in preferences. onSilentLogin reads three preference
 * flags and either navigates with the URL set by setUrl or calls onGetSettings. onGetSettings
 * enqueues one Retrofit call and keeps it in userSettingCall so performBack can cancel it. It
 * times the call with a Firebase Performance trace. setView and setUrl must be called before
 * onSilentLogin, because every branch uses the view and the first branch passes redirectUrl.
 */
package com.zennelio.presenter;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.model.UserGetSetting;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.PerActivity;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.IntroContract;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class IntroPresenter implements IntroContract.Presenter {

    private IntroContract.View view;
    private final SharedPrefsUtils preferences;
    private final Context context;
    private final LogUtil log;
    private final EncryptData encryptData;
    /**
     * Holds the latest settings call, which is replaced on each onGetSettings, so performBack
     * cancels only the most recent one.
     */
    private Call<UserGetSetting> userSettingCall;
    private Trace customTrace;
    private String decryptedUser;
    private String redirectUrl;

    @Inject
    public IntroPresenter(SharedPrefsUtils preferences, Context context, LogUtil log, EncryptData encryptData) {
        this.preferences = preferences;
        this.context = context;
        this.log = log;
        this.encryptData = encryptData;
    }

    public void setView(IntroContract.View view) {
        this.view = view;
    }

    public void setUrl(String url) {
        this.redirectUrl = url;
    }

    /**
     * Decrypts the stored user and parses it into credentials, keeping the decrypted text in
     * decryptedUser. It returns null when either the stored value or its decryption is null.
     */
    private LoginCredentials getUser() {
        String user = preferences.getUser();
        decryptedUser = encryptData.decryptInput("user", user);
        if (user != null && decryptedUser != null) {
            return Mapping.unStringifyUser(decryptedUser);
        } else return null;
    }


    @Override
    public void onSilentLogin() {
        // There are three cases. Installed, logged in and with a PIN goes straight to the main
        // view. Logged in with a PIN but not marked installed clears all preferences first. Any
        // other state just fetches settings.
        if (preferences.isAlreadyInstalled() && preferences.userLoggedIn() && preferences.userHasPin()) {
            //Do silent login
            view.navigateToEtrade(redirectUrl);
        } else if (!preferences.isAlreadyInstalled() && preferences.userLoggedIn() && preferences.userHasPin()) {
            // The wipe comes before the fetch and before the installed flag is set, so it erases
            // neither the flag nor the settings the response writes later.
            preferences.deleteAll();
            onGetSettings();
            preferences.preferencesIsAlreadyInstalled(true);

        } else {
            onGetSettings();
        }


    }

    @Override
    public void performBack() {
        // Only a call that has been enqueued is cancelled. A cancelled call then reaches
        // onFailure, where it is only logged if the device is online.
        if (userSettingCall != null) {
            if (userSettingCall.isExecuted()) {
                userSettingCall.cancel();
            }
        }
    }


    @Override
    public void onGetSettings() {
        //showLoadingUI
        view.setShowLoadingUi(true);
        ApiClient apiClient = new ApiClient();
        ApiInterface apiInterface = apiClient.getClient().create(ApiInterface.class);
        userSettingCall = apiInterface.getUserSettings("hmx01");
        // The trace is named by the request's encoded URL path, so each endpoint gets its own
        // trace in Firebase Performance.
        customTrace = FirebasePerformance.getInstance().newTrace(userSettingCall.request().url().encodedPath());
        customTrace.start();
        userSettingCall.enqueue(new Callback<UserGetSetting>() {
            @Override
            public void onResponse(Call<UserGetSetting> call, Response<UserGetSetting> response) {
                //stopLoadingUI
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Each stored URL is the fixed prefix joined to the path from the
                        // response. An IllegalArgumentException while storing them is logged and
                        // reported as error 0, and any URLs already stored stay.
                        preferences.preferencesPreferredWelcomeUrl("hintetradeb2bstorefront" + response.body().getWelcomePageUrl());
                        preferences.preferencesPreferredForgotUrl("hintetradeb2bstorefront" + response.body().getForgotPasswordPageUrl());
                        preferences.preferencesPreferredTermsConditionsUrl("hintetradeb2bstorefront" + response.body().getTermsConditions());
                        preferences.preferencesPreferredPrivacyUrl("hintetradeb2bstorefront" + response.body().getPrivacyPolicy());
                        // Notification settings sit in their own try, so any exception there is
                        // dropped and the URLs stored above are kept.
                        try {
                            preferences.prefNotificationEnable(response.body().getEnablePushNotifyModel());
                            preferences.prefNotificationEnableData(response.body().getNotificationDetailData());
                        }catch (Exception e){
                            // notification settings are optional
                        }
                    } catch (IllegalArgumentException e) {
                        log.logException(e);
                        view.onError(0);
                    }

                } else if (response.code() == 404 || response.code() == 502 || response.code() == 503 ) {
                    // Codes 404, 502 and 503 show the maintenance dialog instead of an error. Any
                    // other failed or empty response reports error 0.
                    new MaintenanceDialogUtils().showDialog(context);
                } else {
                    view.onError(0);

                }


            }

            @Override
            public void onFailure(Call<UserGetSetting> call, Throwable t) {
                // Offline is checked first, so an offline failure reports error 1 even if
                // performBack cancelled the call.
                customTrace.stop();
                //check for network Failure or Retrofit Failure
                if (!NetworkUtil.isOnline(context)) {
                    //No Internet Connection
                    view.onError(1);
                    view.setShowLoadingUi(false);
                    log.logException(String.valueOf(t.getMessage()));
                } else {
                    // When online, a call cancelled by performBack is only logged and the loading
                    // UI is left as it is. Any other failure reports error 0.
                    if (call.isCanceled()) {
                        Log.v("setting canceled", "Call was canceled");
                    } else {
                        view.onError(0);
                        view.setShowLoadingUi(false);
                        log.logException(String.valueOf(t.getMessage()));
                    }
                }

            }
        });
    }


    private String clearmasking(String data) {
        return data;
    }
}
