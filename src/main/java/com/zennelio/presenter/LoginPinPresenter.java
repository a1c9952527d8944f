/*
 * Drives the PIN re-login screen. It checks an entered PIN against the stored one, then replays
 * the saved, decrypted credentials through a chain of asynchronous Retrofit requests: an OAuth
 * password grant, a login-status post, a terms check and a reset-password check, each started only
 * from the previous callback. The chain ends in the view as the terms page, the reset page or
 * onLoginStatusCorrect. Error statuses branch to blocked-user, wrong-credential or maintenance
 * dialogs, while the reset path deletes the device token and wipes preferences. All requests share
 * one performance-trace field, and most keep their call in a field so backAction can cancel it.
 */
package com.zennelio.presenter;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.PerActivity;
import com.zennelio.model.OAuthResponse;
import com.zennelio.model.ResetPasswordCheckModel;
import com.zennelio.model.TACResponse;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.InfoUtils;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginPinContract;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class LoginPinPresenter implements LoginPinContract.Presenter {
    /**
     * Source of the stored user, PIN, tokens and auth method; several paths call deleteAll on it
     * before sending the view back to full login.
     */
    private final SharedPrefsUtils preferences;
    /**
     * Used for the maintenance dialog in every callback and for the online check in
     * resetDeviceToken; the other online checks use the view's context instead.
     */
    private final Context context;
    private final EtradeKeystore etradeKeystore;
    private final EncryptData encryptData;
    private final LogUtil log;
    /**
     * One trace shared by every request: each request method replaces it right after enqueueing,
     * and its callbacks stop whatever trace the field holds when they run.
     */
    private Trace customTrace;
    /**
     * These fields keep the latest request of each kind so backAction can cancel it; the
     * wrong-credential and blocked-user lookups use local calls, so backAction cannot reach them.
     */
    private Call<Void> fcm_call,loginstatus_call;
    private Call<OAuthResponse> oauth_call;
    private Call<TACResponse> tac_call;
    private Call<ResetPasswordCheckModel> resetPasswordCall;

    /**
     * Dagger injection point, reached through LoginPinPresenter_Factory; the view is not injected
     * and arrives later through setView.
     */
    @Inject
    public LoginPinPresenter(SharedPrefsUtils sharedPrefsUtils, Context context, EtradeKeystore etradeKeystore,
                             EncryptData encryptData, LogUtil logUtil) {
        this.preferences = sharedPrefsUtils;
        this.context = context;
        this.etradeKeystore = etradeKeystore;
        this.encryptData = encryptData;
        this.log = logUtil;
    }
    /**
     * Every request path and callback dereferences this, so setView must run before any other
     * method is called.
     */
    private LoginPinContract.View view;

    public void setView(LoginPinContract.View view) {
        this.view = view;
    }

    @Override
    public void onError() {
        view.onError();
    }

    /**
     * Abandons the PIN login: the device token is deregistered on the server and, on most
     * outcomes, local state is cleared.
     */
    @Override
    public void onReset() {

        resetDeviceToken();
    }

    /**
     * Deletes the stored FCM token for the saved user, authorised with the stored auth token. A
     * 200 and any non-maintenance error status both wipe preferences and return to login, and the
     * error path also reports error 1; 404, 502 and 503 only show the maintenance dialog.
     */
    private void resetDeviceToken() {
        view.setShowLoadingUi(true);
        ApiClient apiClient = new ApiClient();
        final ApiInterface apiService = apiClient.getClient().create(ApiInterface.class);
        LoginCredentials loginCredentials = getUser();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("fcmToken", preferences.getDeviceToken());
        fcm_call = apiService.fcmTokenDelete("Bearer " + preferences.getAuthToken(), "hmx01",clearmasking(loginCredentials.getUserName()), preferences.getDeviceToken(), data);
        fcm_call.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                customTrace.stop();
                if (response.isSuccessful() && response.code() == 200) {
                    preferences.deleteAll();
                    view.onNavigateToLogin();
                } else if (response.code() == 404 || response.code() == 502 || response.code() == 503){
                    new MaintenanceDialogUtils().showDialog(context);
                }else{
                    preferences.deleteAll();
                    view.onNavigateToLogin();
                    onLoginFailure();
                }
            }

            // Offline reports error 0 and a cancellation from backAction is only logged; any other
            // failure wipes preferences as an error response does.
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(context)){
                    view.onError(0);
                }else if(call.isCanceled()) {
                    Log.v("FCM canceled","Call was canceled");
                } else {
                    preferences.deleteAll();
                    view.onNavigateToLogin();
                    onLoginFailure();
                }
            }
        });
        // The trace is named after the request's encoded path, so each endpoint gets its own
        // metric.
        customTrace = FirebasePerformance.getInstance().newTrace(fcm_call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * On API 18 and above the PIN is verified through the keystore helper against the stored
     * value, and any exception from it counts as a mismatch; older devices compare the raw strings
     * with equals.
     */
    @Override
    public boolean onCheckPin(String pin) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                return etradeKeystore.verifyData(pin, preferences.getUserPin());
            } catch (Exception e) {
                log.logException(e);
                return false;
            }
        } else {
            return pin.equals(preferences.getUserPin());
        }
    }

    public int getAuthMethod() {
        return preferences.getUserAuthMethod();
    }

    /**
     * Decrypts the stored user string and parses it into credentials; returns null when nothing is
     * stored or decryption yields null, which callers treat as having no saved login.
     */
    private LoginCredentials getUser() {
        String user = preferences.getUser();
        String decrypted = encryptData.decryptInput("user", user);
        if (user == null || decrypted == null) {
            return null;
        } else {
            return Mapping.unStringifyUser(decrypted);
        }
    }

    /**
     * Starts the chain only when saved credentials exist; otherwise it returns without touching
     * the view. The request is an OAuth password grant with client id "trusted_client", the saved
     * client secret, user name and password.
     */
    @Override
    public void onLogin() {
        final LoginCredentials loginCredentials = getUser();
        if (loginCredentials != null) {
            view.setShowLoadingUi(true);
            ApiClient apiClient = new ApiClient();
            ApiInterface apiService = apiClient.getClient().create(ApiInterface.class);
            oauth_call = apiService.loginWithCredentials("trusted_client", loginCredentials.getClientSecret(), "password", clearmasking(loginCredentials.getUserName()), loginCredentials.getPassword());
            oauth_call.enqueue(new retrofit2.Callback<OAuthResponse>() {
                @Override
                public void onResponse(Call<OAuthResponse> call, Response<OAuthResponse> response) {
                    customTrace.stop();
                    // On 200 with a body, the token lifetime is saved first, then checkLoginStatus
                    // stores the access token and continues the chain.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        preferences.setAccessTokenExpiresTime(response.body().getExpiresIn());
                        checkLoginStatus(response.body(), loginCredentials);
                    } else if (response.code() == 404 || response.code() == 502 || response.code() == 503){
                        new MaintenanceDialogUtils().showDialog(context);
                    }else if (response.code() == 400) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            if (jObjError.get("error_description").equals("User is disabled")) {
                                getBlockedlogin();
                            } else if (jObjError.get("error_description").equals("Bad credentials")) {
                                preferences.deleteAll();
                                view.onNavigateToLogin();
                            } else {
                                getWrongUserMsg();
                            }
                        } catch (Exception e) {
                            Log.v("Error", e.getMessage());
                            onLoginFailure();
                        }
                    } else if (response.code() == 401) {
                        getCentralBlockedInfo();
                    } else {
                        onLoginFailure();
                    }
                }

                @Override
                public void onFailure(Call<OAuthResponse> call, Throwable t) {
                    view.setShowLoadingUi(false);
                    customTrace.stop();
                    if (!NetworkUtil.isOnline(view.getContext())){
                        view.onError(0);
                    } else if(call.isCanceled()) {
                        Log.v("Oauth canceled","Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                }
            });
            customTrace = FirebasePerformance.getInstance().newTrace(oauth_call.request().url().encodedPath());
            customTrace.start();
        }
    }

    /**
     * Fetches the wrong-credential message model and shows it as a popup; this ends the chain, so
     * the loading UI is hidden on every response.
     */
    private void getWrongUserMsg() {
        ApiClient apiClient = new ApiClient();
        ApiInterface apiService = apiClient.getClient().create(ApiInterface.class);
        Call<WrongCredModel> call = apiService.wrongcredential("hmx01");
        call.enqueue(new retrofit2.Callback<WrongCredModel>() {
            @Override
            public void onResponse(Call<WrongCredModel> call, Response<WrongCredModel> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                // A 200 with no body falls through to error 1, like any other non-maintenance
                // status.
                if (response.body() != null && response.isSuccessful() && response.code() == 200) {
                    view.showWrongUserPopup(response.body());
                }else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    new MaintenanceDialogUtils().showDialog(context);
                }else{
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<WrongCredModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);
                } else if (call.isCanceled()) {
                    Log.v("Blacked Check canceled", "Call was canceled");
                } else {
                    view.onError(1);
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Same pattern as getWrongUserMsg, reached from the "User is disabled" branch, showing the
     * blocked-user popup instead.
     */
    private void getBlockedlogin() {
        ApiClient apiClient = new ApiClient();
        ApiInterface apiService = apiClient.getClient().create(ApiInterface.class);
        Call<UserBlockedInfo> call = apiService.blockedlogin("hmx01");
        call.enqueue(new retrofit2.Callback<UserBlockedInfo>() {
            @Override
            public void onResponse(Call<UserBlockedInfo> call, Response<UserBlockedInfo> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                if (response.body() != null && response.isSuccessful() && response.code() == 200) {
                    view.showBlockedUserPopup(response.body());
                }else  if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    new MaintenanceDialogUtils().showDialog(context);
                }else{
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<UserBlockedInfo> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())){
                    view.onError(0);
                }else if(call.isCanceled()) {
                    Log.v("Blacked Check canceled","Call was canceled");
                } else {
                    view.onError(1);
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Reached on 401 from both the OAuth and the login-status requests; shows the central-blocked
     * popup from its result.
     */
    private void getCentralBlockedInfo() {
        ApiClient apiClient = new ApiClient();
        ApiInterface apiService = apiClient.getClient().create(ApiInterface.class);
        Call<UserBlockedInfo> call = apiService.blockedInfo("hmx01");
        call.enqueue(new retrofit2.Callback<UserBlockedInfo>() {
            @Override
            public void onResponse(Call<UserBlockedInfo> call, Response<UserBlockedInfo> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                if (response.body() != null && response.isSuccessful() && response.code() == 200) {
                    view.showCentralBlockedUserPopup(response.body());
                }else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    new MaintenanceDialogUtils().showDialog(context);
                }else{
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<UserBlockedInfo> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())){
                    view.onError(0);
                } else if(call.isCanceled()) {
                    Log.v("Blacked Check canceled","Call was canceled");
                } else {
                    view.onError(1);
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Cancels each stored call that has been executed. Retrofit then routes it to onFailure with
     * isCanceled true, where the callbacks only log. Calls that were never created are skipped.
     */
    @Override
    public void backAction() {
        if (fcm_call != null && fcm_call.isExecuted()) {
            fcm_call.cancel();
        }
        if (oauth_call != null && oauth_call.isExecuted()) {
            oauth_call.cancel();
        }
        if (loginstatus_call != null && loginstatus_call.isExecuted()) {
            loginstatus_call.cancel();
        }
        if (tac_call != null && tac_call.isExecuted()) {
            tac_call.cancel();
        }
        if (resetPasswordCall != null && resetPasswordCall.isExecuted()) {
            resetPasswordCall.cancel();
        }
    }

    /**
     * Last step of the chain: a missing body or a false resetPassword flag counts as a normal
     * login, as does any non-maintenance error status, so only an explicit true sends the user to
     * the reset page.
     */
    private void checkIsResetPassword(final LoginCredentials loginCredentials) {
        ApiClient apiClient = new ApiClient();
        final ApiInterface apiService = apiClient.getClient().create(ApiInterface.class);
        if (preferences.getDeviceToken().equals("")) {
            InfoUtils.getFCMToken(preferences);
        }
        resetPasswordCall = apiService.checkIsResetPasswordDone("Bearer " + preferences.getAuthToken(), "hmx01", "" + clearmasking(loginCredentials.getUserName()));

        resetPasswordCall.enqueue(new retrofit2.Callback<ResetPasswordCheckModel>() {
            @Override
            public void onResponse(Call<ResetPasswordCheckModel> call, Response<ResetPasswordCheckModel> response) {
                customTrace.stop();
                if (response.isSuccessful() && response.code() == 200) {
                    if (response.body() == null || !response.body().getResetPassword()) {
                        view.onLoginStatusCorrect();
                    } else {
                        view.showResetPasswordPage();
                    }
                } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    new MaintenanceDialogUtils().showDialog(context);
                }else{
                    view.onLoginStatusCorrect();
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordCheckModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // Exceptions from the view or the network check in this branch are caught and only
                // logged.
                try {
                    if (!NetworkUtil.isOnline(view.getContext())) {
                        view.onError(0);
                    } else if (call.isCanceled()) {
                        Log.v("Reset check canceled", "Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(resetPasswordCall.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Saves the new access token, then posts a device-status record for the user with the FCM
     * token, status "Active" and the other fields blank. The header uses the token from the OAuth
     * response directly. A 200 moves on to the terms check, a 400 shows the wrong-credential
     * message and a 401 shows the central-block info.
     */
    private void checkLoginStatus(OAuthResponse loginResponse, final LoginCredentials loginCredentials) {
        final ApiInterface apiService = new ApiClient().getClient().create(ApiInterface.class);
        preferences.preferencesAuth(loginResponse.getAccessToken());
        if (preferences.getDeviceToken().equals("")) {
            InfoUtils.getFCMToken(preferences);
        }
        HashMap<String, Object> data = new HashMap<>();
        Log.v("FCM Token", preferences.getDeviceToken());
        data.put("fcmToken", preferences.getDeviceToken());
        data.put("udid", "");
        data.put("osVersion", "");
        data.put("user_id", "");
        data.put("brand", "");
        data.put("model", "");
        data.put("status", "Active");
        loginstatus_call = apiService.checkLoginStatus("Bearer " + loginResponse.getAccessToken(), "hmx01", "" + clearmasking(loginCredentials.getUserName()), data);

        loginstatus_call.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                customTrace.stop();
                if (response.isSuccessful() && response.code() == 200) {
                    checkAcceptTAC();
                } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    new MaintenanceDialogUtils().showDialog(context);
                }else if (response.code() == 400) {
                    try {
                        getWrongUserMsg();
                    } catch (Exception e) {
                        Log.v("Error", e.getMessage());
                    }
                } else if (response.code() == 401) {
                    getCentralBlockedInfo();
                } else {
                    onLoginFailure();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())){
                    view.onError(0);
                } else if(call.isCanceled()) {
                    Log.v("Login Status canceled","Call was canceled");
                } else {
                    onLoginFailure();
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(loginstatus_call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Re-reads the saved user rather than taking it from the caller, and sends nothing when none
     * is stored. A false termsAndConditions flag shows the terms page and stops the chain; true,
     * or any non-maintenance error status, continues to the reset-password check.
     */
    private void checkAcceptTAC() {
        view.setShowLoadingUi(true);
        final ApiInterface apiService = new ApiClient().getClient().create(ApiInterface.class);
        final LoginCredentials loginCredentials = getUser();
        if (loginCredentials != null) {
            tac_call = apiService.checkAcceptTAC("Bearer " + preferences.getAuthToken(), "hmx01", clearmasking(loginCredentials.getUserName()));
            tac_call.enqueue(new retrofit2.Callback<TACResponse>() {
                @Override
                public void onResponse(Call<TACResponse> call, Response<TACResponse> response) {
                    customTrace.stop();
                    view.setShowLoadingUi(false);
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        if (!response.body().getTermsAndConditions()) {
                            view.showtacView();
                        } else {
                            // If backAction has cancelled this call by the time the response
                            // arrives, the chain stops here instead of starting the reset check.
                            if (call.isCanceled()) {
                                Log.v("TAV Check canceled", "Call was canceled");
                            } else {
                                checkIsResetPassword(loginCredentials);
                            }
                        }
                    } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        new MaintenanceDialogUtils().showDialog(context);
                    } else {
                        checkIsResetPassword(loginCredentials);
                    }
                }

                @Override
                public void onFailure(Call<TACResponse> call, Throwable t) {
                    view.setShowLoadingUi(false);
                    customTrace.stop();
                    if (!NetworkUtil.isOnline(view.getContext())) {
                        view.onError(0);
                    } else if (call.isCanceled()) {
                        Log.v("TAC canceled", "Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                }
            });
            customTrace = FirebasePerformance.getInstance().newTrace(tac_call.request().url().encodedPath());
            customTrace.start();
        }
    }

    /**
     * Common end for unexpected outcomes: hides the loading UI and reports error 1, the code used
     * here for every failure other than being offline.
     */
    private void onLoginFailure() {
        view.setShowLoadingUi(false);
        view.onError(1);
    }

    /**
     * Returns its input unchanged; every user name sent to the server in this class passes through
     * it.
     */
    private String clearmasking(String s) {
        return s;
    }
}
