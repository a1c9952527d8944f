/*
 * Runs a settings screen that switches the preferred unlock method between PIN and fingerprint,
 * resets the PIN and switches users. setView picks which options the view shows, based on the
 * stored auth method and on whether fingerprint hardware exists. onResetPin and onSwitchUser both
 * end in resetDeviceToken, which deletes the push token on the server, clears every preference and
 * sends the view to login. onSwitchUser first runs a fresh password login through onLogin when the
 * stored expiry has passed. The two Retrofit calls are kept in fields so performBack can cancel
 * them, and customTrace holds the Firebase Performance trace of the request enqueued last, which
 * that request's callback stops.
 */
package com.zennelio.presenter;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.PerActivity;
import com.zennelio.model.EtradeAnalytics;
import com.zennelio.model.OAuthResponse;
import com.zennelio.utils.AnalyticsConstants;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.SettingsContract;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class SettingsPresenter implements SettingsContract.Presenter {

    /**
     * Set by setView; every callback and action except isFingerprintIsAvalible calls it, so
     * setView must run before them.
     */
    private SettingsContract.View view;

    private SharedPrefsUtils preferences;
    private Context context;

    @Inject
    EtradeAnalytics etradeAnalytics;
    private EncryptData encryptData;
    /**
     * Kept in a field so performBack can cancel the login request while it is in flight.
     */
    private Call<OAuthResponse> oauth_call;
    /**
     * Kept in a field so performBack can cancel the token delete while it is in flight.
     */
    private Call<Void> fcm_call;
    /**
     * Shared by both requests; each enqueue replaces it, and each callback stops whichever trace
     * it holds at that moment.
     */
    Trace customTrace;

    /**
     * etradeAnalytics is field-injected after this constructor returns, so it is still null here.
     */
    @Inject
    public SettingsPresenter(SharedPrefsUtils preferences, Context context, EncryptData encryptData) {
        this.context = context;
        this.encryptData = encryptData;
        this.preferences = preferences;

    }

    public void setView(SettingsContract.View view) {
        this.view = view;

        // The PIN option is shown only when the stored auth method is 2; any other value hides it.
        if (preferences.getUserAuthMethod() == 2) {
            this.view.showPinOption();
        } else {
            this.view.hidePinOption();

        }

        // The fingerprint option needs both detected hardware and a stored auth method of 1.
        if (isFingerprintIsAvalible() && preferences.getUserAuthMethod() == 1) {
            this.view.showFpOption();
        } else {
            this.view.hideFpOption();

        }

    }

    @Override
    public void onUsePin() {
        // Stores preferred auth 1 and logs the fingerprint-to-PIN event before leaving for the
        // main screen.
        preferences.preferencesPreferredAuth(1);
        etradeAnalytics.logEvent(AnalyticsConstants.FINGERPRINT_TO_PIN);
        view.onNavigateToEtrade();
    }

    @Override
    public void onResetPin() {

        resetDeviceToken();
    }

    /**
     * The stored expiry is in seconds, so the clock is divided by 1000. For example, an expiry of
     * 1700000500 against a current 1700000000 is still ahead, so the device token is reset with the
     * stored token. Otherwise a fresh login runs first.
     */
    @Override
    public void onSwitchUser() {
        try {
            if (Long.parseLong(preferences.getExpireTime()) > (System.currentTimeMillis() / 1000)) {
                resetDeviceToken();
            } else {

                onLogin();
            }
        } catch (Exception e) {
            // parseLong throws on a null or non-numeric expiry, and that failure, like any other
            // here, wipes all preferences and goes to login.
            preferences.deleteAll();
            view.onNavigateToLogin();
        }
    }

    /**
     * Runs a password login with the stored, decrypted credentials. A 200 with a body saves the
     * new expiry and access token, then calls resetDeviceToken, so the token delete carries the
     * fresh bearer token.
     */
    public void onLogin() {
        LoginCredentials user = getUser();

        //show progress
        view.setShowLoadingUi(true);

        ApiInterface apiService = new ApiClient().getClient().create(ApiInterface.class);

        oauth_call = apiService.loginWithCredentials("trusted_client", user.getClientSecret(), "password", clearmasking(user.getUserName()), user.getPassword());
        oauth_call.enqueue(new Callback<OAuthResponse>() {
            @Override
            public void onResponse(Call<OAuthResponse> call, final Response<OAuthResponse> response) {
                customTrace.stop();
                // A successful status with an empty body falls to the else branch, where anything
                // other than 404, 502 or 503 wipes preferences.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    preferences.setAccessTokenExpiresTime(response.body().getExpiresIn());
                    preferences.preferencesAuth(response.body().getAccessToken());
                    resetDeviceToken();
                    Log.v("Access Token", "From LoginPin oAuth Response received");
                } else {
                    // These three codes show the maintenance dialog and keep all stored data, so
                    // the user can retry later.
                    if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        view.setShowLoadingUi(false);
                        new MaintenanceDialogUtils().showDialog(context);
                    } else {
                        preferences.deleteAll();
                        view.onNavigateToLogin();
                    }
                }
            }

            @Override
            public void onFailure(Call<OAuthResponse> call, Throwable throwable) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // When offline, it reports error 0 and keeps preferences. A cancel from
                // performBack only logs, and any other failure wipes everything and goes to login.
                if (!NetworkUtil.isOnline(context)) {
                    view.onError(0);
                } else {
                    if (call.isCanceled()) {
                        Log.v("Oauth canceled", "Call was canceled");
                    } else {
                        preferences.deleteAll();
                        view.onNavigateToLogin();
                    }
                }


            }
        });
        // The trace is named after the request's encoded URL path and starts right after the
        // enqueue.
        customTrace = FirebasePerformance.getInstance().newTrace(oauth_call.request().url().encodedPath());
        customTrace.start();

    }

    @Override
    public void onUseFingerprint() {

        // Switching to fingerprint stores preferred auth 2 only when at least one fingerprint is
        // enrolled; otherwise the view is told none is enrolled.
        if (hasFingerprintEnrolled()) {
            preferences.preferencesPreferredAuth(2);
            etradeAnalytics.logEvent(AnalyticsConstants.PIN_TO_FINGERPRINT);
            view.onNavigateToEtrade();
        } else {
            view.onNoFingerprintEnrolled();
        }

    }

    @Override
    public boolean isFingerprintIsAvalible() {
        // FingerprintManager exists from API 23 (M); older devices, or a null service, report
        // false. This checks hardware only, not enrollment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get an instance of FingerprintManager
            FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

            if (fingerprintManager != null) {
                return fingerprintManager.isHardwareDetected();
            }
        }
        return false;
    }

    @Override
    public void performBack() {
        // isExecuted turns true once a call is enqueued, so only requests already sent are
        // cancelled. Cancelling makes their onFailure run.
        if (fcm_call != null && fcm_call.isExecuted())
            fcm_call.cancel();
        if (oauth_call != null && oauth_call.isExecuted())
            oauth_call.cancel();
    }

    /**
     * Reports whether any fingerprint is enrolled; below API 23 it returns false.
     */
    public boolean hasFingerprintEnrolled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get an instance of FingerprintManager
            FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // Check whether at least one fingerprint is enrolled//
            return fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Reads the stored user string and decrypts it under the key name "user". It returns null when
     * either the stored or the decrypted string is null.
     */
    private LoginCredentials getUser() {
        //unencrypt user
        String stringUser = preferences.getUser();
        String unEncryptUser = encryptData.decryptInput("user", stringUser);
        if (stringUser != null && unEncryptUser != null) {
            return Mapping.unStringifyUser(unEncryptUser);
        } else {
            return null;
        }
    }

    /**
     * Deletes the device's push token on the server, then clears all preferences and goes to
     * login. With no stored user, no request is sent and it goes to login at once.
     */
    private void resetDeviceToken() {
        //show progress
        view.setShowLoadingUi(true);
        ApiInterface apiServiceLogout = new ApiClient().getClient().create(ApiInterface.class);
        LoginCredentials user = getUser();

        HashMap<String, String> body = new HashMap<>();
        // The token is sent both as an argument and as the fcmToken value of the body.
        body.put("fcmToken", preferences.getDeviceToken());

        if (user != null) {
            // The delete carries the current bearer token, the user name and the device token,
            // which also goes in the body.
            fcm_call = apiServiceLogout.fcmTokenDelete("Bearer " + preferences.getAuthToken(), "hmx01", clearmasking(user.getUserName()), preferences.getDeviceToken(), body);

            fcm_call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    customTrace.stop();
                    preferences.deleteAll();
                    etradeAnalytics.logEvent(AnalyticsConstants.FORGOT_PIN);
                    view.onNavigateToLogin();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable throwable) {
                    view.setShowLoadingUi(false);
                    customTrace.stop();
                    // Offline failures keep preferences and show error 0. Other failures,
                    // including a cancel while online, take the same wipe-and-login path as a
                    // response.
                    if (!NetworkUtil.isOnline(context)) {
                        view.onError(0);
                    } else {

                        preferences.deleteAll();
                        etradeAnalytics.logEvent(AnalyticsConstants.FORGOT_PIN);
                        view.onNavigateToLogin();
                    }
                }
            });
            customTrace = FirebasePerformance.getInstance().newTrace(fcm_call.request().url().encodedPath());
            customTrace.start();
        } else {
            preferences.deleteAll();
            view.onNavigateToLogin();
        }
    }
private String clearmasking(String mUsername){
    return mUsername;
}
}
