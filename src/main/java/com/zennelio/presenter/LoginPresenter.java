/*
 * Runs the login screen as a chain of asynchronous Retrofit requests, each started from the
 * callback of the one before it. The chain is: a maintenance-flag check, the OAuth password login,
 * a device/login-status report, a terms-and-conditions check and a reset-password check. It ends
 * in a popup, a maintenance dialog, an error code on the view, or navigation onward. Along the way
 * it stores the token expiry, the access token and the encrypted user in SharedPrefsUtils, which
 * later steps read back. Every step reports through the view given to setView, and one shared
 * performance trace field is replaced by each request and stopped by its callbacks.
 */
package com.zennelio.presenter;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.PerActivity;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.model.DeviceDetailsModels;
import com.zennelio.model.OAuthResponse;
import com.zennelio.model.ResetPasswordCheckModel;
import com.zennelio.model.SignupContentModel;
import com.zennelio.model.TACResponse;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.InfoUtils;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginContract;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class LoginPresenter implements LoginContract.Presenter {

    private final SharedPrefsUtils preferences;
    private final EncryptData encryptData;
    private LoginContract.View view;
    /**
     * Kept in fields so later code can reach the requests; performBack cancels four of them.
     */
    private Call<OAuthResponse> oauth_call;
    private Call<Void> loginstatus_call;
    private Call<SignupContentModel> signup_call;
    private Call<TACResponse> tac_call;
    private Call<ResetPasswordCheckModel> resetPasswordCall;
    /**
     * One trace is shared by all requests. Each method assigns a new trace here right after
     * enqueueing, and the callbacks stop whichever trace the field holds when they run.
     */
    private Trace customTrace;
    private final Context mContext;

    /**
     * Built by Dagger through LoginPresenter_Factory. The view is not injected, so setView must be
     * called separately.
     */
    @Inject
    public LoginPresenter(SharedPrefsUtils preferences, EncryptData encryptData, Context mContext) {
        this.preferences = preferences;
        this.encryptData = encryptData;
        this.mContext = mContext;
    }

    /**
     * Must run before startLogin or checkUserSignup, because every method and callback
     * dereferences view.
     */
    public void setView(LoginContract.View view) {
        this.view = view;
    }

    /**
     * Cancels each of these four requests that has been executed. Their onFailure callbacks then
     * find isCanceled() true and only log, unless NetworkUtil reports the device offline first,
     * which sends error 0 instead.
     */
    @Override
    public void performBack() {
        if(oauth_call!=null)
            if(oauth_call.isExecuted()){
                oauth_call.cancel();
            }
        if(loginstatus_call!=null)
            if(loginstatus_call.isExecuted()){
                loginstatus_call.cancel();
            }
        if(tac_call!=null)
            if(tac_call.isExecuted()){
                tac_call.cancel();
            }
        if(resetPasswordCall!=null)
            if(resetPasswordCall.isExecuted()){
                resetPasswordCall.cancel();
            }
    }

    @Override
    public void startLogin(String userName, String password) {
        // Both fields must be non-empty for a request to be made. Otherwise the view is only told
        // about the empty field and no network call happens.
        if(!userName.isEmpty() & !password.isEmpty()){
            getMaintenancePageInfo(userName,password);
        }else{
            view.onEmptyfield();
        }
    }



    /**
     * Checks the server's maintenance flag before any login request, so the OAuth call is only
     * made when the flag does not report maintenance.
     */
    public void getMaintenancePageInfo(String userName,String password){
        // The loading indicator switched on here stays on through the whole chain. Whichever step
        // ends the attempt switches it off.
        view.setShowLoadingUi(true);
        ApiInterface service = new ApiClient().getClient().create(ApiInterface.class);
        Call<ChatFlagModel> chatFlagModelCall = service.webChatFlag("hmx01");

        chatFlagModelCall.enqueue(new Callback<ChatFlagModel>() {
            @Override
            public void onResponse(Call<ChatFlagModel> call, Response<ChatFlagModel> response) {
                boolean maintenanceMode = false;
                // The flag is read from the body only for a 200 reply that has a body. Codes 404,
                // 502 and 503 also count as maintenance. Any other failed code leaves the flag
                // false, so login still goes ahead. Example: a 500 reply gives maintenanceMode
                // false, and onLogin runs.
                if (response.body() != null && response.isSuccessful() && response.code() == 200) {
                    maintenanceMode = response.body().getMaintenanceMode();
                } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    maintenanceMode = true;
                }

                if (maintenanceMode) {
                    view.setShowLoadingUi(false);
                    new MaintenanceDialogUtils().showDialog(view.getContext());

                } else {
                    // This LoginCredentials object is passed down through every later step of the
                    // chain.
                    onLogin(new LoginCredentials(userName, password));
                }
            }
            @Override
            public void onFailure(Call<ChatFlagModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                // A transport failure here ends the attempt with general error 1, without the
                // offline check the later steps make.
                onLoginFailure();
            }
        });

    }



    /**
     * Clears the stored preferences, then fetches signup content for the view. Unlike startLogin,
     * it makes no maintenance check first.
     */
    @Override
    public void checkUserSignup() {
        view.setShowLoadingUi(true);
        preferences.deleteAll();
        ApiInterface service = new ApiClient().getClient().create(ApiInterface.class);
        signup_call = service.signupContent("hmx01");
        signup_call.enqueue(new Callback<SignupContentModel>() {
            @Override
            public void onResponse(Call<SignupContentModel> call, Response<SignupContentModel> response) {
                // Relies on customTrace having been assigned after enqueue, below, before this
                // callback runs.
                customTrace.stop();
                view.setShowLoadingUi(false);
                // 404, 502 and 503 show the maintenance dialog; any other failed reply gives
                // general error 1.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                    view.showSignUpLayout(response.body());
                } else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                    new MaintenanceDialogUtils().showDialog(view.getContext());
                }else{
                    onLoginFailure();
                }
            }


            @Override
            public void onFailure(Call<SignupContentModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // The offline check comes before the cancel check, so a canceled call on a device
                // without a connection still reports error 0.
                if(!NetworkUtil.isOnline(view.getContext())){
                    view.onError(0);
                }else{
                    if (call.isCanceled()) {
                        Log.v("Oauth canceled", "Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                }
            }
        });
        // The trace is named after the request's encoded URL path and is started only after the
        // request is enqueued.
        customTrace = FirebasePerformance.getInstance().newTrace(signup_call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Sends the OAuth password login with the fixed client and grant strings, the credentials'
     * client secret, the user name passed through clearmasking, and the password.
     */
    private void onLogin(LoginCredentials loginCredentials) {
        view.setShowLoadingUi(true);
        // Wipes all stored preferences, so no token or user from an earlier session remains when
        // the new ones are saved.
        preferences.deleteAll();
        ApiInterface service = new ApiClient().getClient().create(ApiInterface.class);
        oauth_call = service
                .loginWithCredentials("trusted_client", loginCredentials.getClientSecret(), "password",clearmasking(loginCredentials.getUserName()),
                        loginCredentials.getPassword());
        oauth_call.enqueue(new Callback<OAuthResponse>() {
            @Override
            public void onResponse(Call<OAuthResponse> call, Response<OAuthResponse> response) {
                customTrace.stop();
                // On a 200 with a body, the token expiry is stored first. checkLoginStatus then
                // stores the access token and carries on with the loading indicator still on.
                if(response.isSuccessful() && response.code()==200 && response.body()!=null){
                    preferences.setAccessTokenExpiresTime(response.body().getExpiresIn());
                    checkLoginStatus(response.body(),loginCredentials);
                }else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                          new MaintenanceDialogUtils().showDialog(view.getContext());
                      }else {
                        // A 400 error body is parsed as JSON. An error_description of "User is
                        // disabled" leads to the blocked-user popup, and any other value leads to
                        // the wrong-credentials popup. A parsing or lookup exception is only
                        // logged.
                        if (response.code() == 400) {
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                if (jObjError.get("error_description").equals("User is disabled")) {
                                    getBlockedlogin();
                                } else {
                                    getWrongUserMsg();
                                }
                            } catch (Exception e) {
                                Log.v("Error", e.getMessage());
                            }

                        } else if (response.code() == 401) {
                            // A 401 goes to the central blocked-user lookup instead of the
                            // wrong-credentials popup.
                            getCentralBlockedInfo();
                        } else {
                            onLoginFailure();
                        }
                    }
            }

            @Override
            public void onFailure(Call<OAuthResponse> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // If NetworkUtil says the device is offline the view gets error 0; otherwise a
                // canceled call is only logged and any other failure gives error 1.
                if(!NetworkUtil.isOnline(view.getContext())){
                    view.onError(0);
                }else{
                    if (call.isCanceled()) {
                        Log.v("Oauth canceled", "Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(oauth_call.request().url().encodedPath());
        customTrace.start();

    }

    /**
     * Fetches the wrong-credentials popup content. The login chain ends here, so both callbacks
     * switch off the loading indicator.
     */
    private void getWrongUserMsg() {
        ApiInterface service = new ApiClient().getClient().create(ApiInterface.class);
        // Kept in a local variable rather than a field.
        Call<WrongCredModel> wrongCredentialCall = service.wrongcredential("hmx01");
        wrongCredentialCall.enqueue(new Callback<WrongCredModel>() {
            @Override
            public void onResponse(Call<WrongCredModel> call, Response<WrongCredModel> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                if(response.body()!=null && response.isSuccessful() && response.code()==200) {
                    view.showWrongUserPopup(response.body());
                }else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                          new MaintenanceDialogUtils().showDialog(view.getContext());
                } else{
                    // Any reply that is neither a 200 with a body nor a maintenance code ends with
                    // general error 1.
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<WrongCredModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // A network failure here ends with error 1 directly, not through onLoginFailure;
                // the visible result is the same.
                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);
                } else {
                    if (call.isCanceled()) {
                        Log.v("Blacked Check canceled", "Call was canceled");
                    }else{
                        view.onError(1);
                    }
                }
            }


        });
        customTrace = FirebasePerformance.getInstance().newTrace(wrongCredentialCall.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Same shape as getWrongUserMsg, but fetches blocked-user content through blockedlogin. It is
     * reached only from a 400 whose description is "User is disabled".
     */
    private void getBlockedlogin() {
        ApiInterface service = new ApiClient().getClient().create(ApiInterface.class);
        Call<UserBlockedInfo> userBlockedInfoCall = service.blockedlogin("hmx01");
        userBlockedInfoCall.enqueue(new Callback<UserBlockedInfo>() {
            @Override
            public void onResponse(Call<UserBlockedInfo> call, Response<UserBlockedInfo> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                if(response.body()!=null && response.isSuccessful() && response.code()==200) {
                    view.showBlockedUserPopup(response.body());
                }else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                          new MaintenanceDialogUtils().showDialog(view.getContext());
                } else{
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<UserBlockedInfo> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);
                } else {
                    if (call.isCanceled()) {
                        Log.v("Blacked Check canceled", "Call was canceled");
                    } else {
                        view.onError(1);
                    }
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(userBlockedInfoCall.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Reached on a 401 from either the OAuth request or the login-status request. It calls
     * blockedInfo and shows the result in the same blocked-user popup that getBlockedlogin uses.
     */
    private void getCentralBlockedInfo() {
        ApiInterface service = new ApiClient().getClient().create(ApiInterface.class);
        Call<UserBlockedInfo> userBlockedInfoCall = service.blockedInfo("hmx01");
        userBlockedInfoCall.enqueue(new Callback<UserBlockedInfo>() {
            @Override
            public void onResponse(Call<UserBlockedInfo> call, Response<UserBlockedInfo> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                if(response.body()!=null && response.isSuccessful() && response.code()==200) {
                    view.showBlockedUserPopup(response.body());
                }else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                          new MaintenanceDialogUtils().showDialog(view.getContext());
                }else{
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<UserBlockedInfo> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);
                } else {
                    if (call.isCanceled()) {
                        Log.v("Blacked Check canceled", "Call was canceled");
                    } else {
                        view.onError(1);
                    }
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(userBlockedInfoCall.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Reads the stored token, so checkLoginStatus must have saved it first.
     */
    private void checkIsResetPassword(LoginCredentials loginCredentials){
        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
        // If no FCM device token is stored yet, InfoUtils is asked to obtain one into preferences.
        if (preferences.getDeviceToken().equals("")) {
            InfoUtils.getFCMToken(preferences);
        }
        // Authenticates with the token that checkLoginStatus stored. The user name is sent as a
        // string after clearmasking, which returns it unchanged.
        resetPasswordCall = ai.checkIsResetPasswordDone("Bearer "+preferences.getAuthToken(),"hmx01",""+clearmasking(loginCredentials.getUserName()));
        resetPasswordCall.enqueue(new Callback<ResetPasswordCheckModel>() {
            @Override
            public void onResponse(Call<ResetPasswordCheckModel> call, Response<ResetPasswordCheckModel> response) {
                customTrace.stop();
                // True only for a 200 whose body reports status true. Every other outcome,
                // including the maintenance codes after their dialog, reaches the error-2 branch
                // with the body's message, or the general error when the reply has no body.
                boolean validStatus = false;
                if(response.isSuccessful()){
                    if(response.code()==200){
                        if(response.body()!=null && response.body().getStatus()){
                            validStatus = true;
                            // A 200 whose status is true splits on getResetPassword. True switches
                            // the loader off and shows the reset page. False stores the encrypted
                            // user and navigates on, leaving the loader as it is.
                            if(response.body()!=null &&  response.body().getResetPassword()){
                                view.setShowLoadingUi(false);
                                view.showResetPasswordPage();
                            }else{
                                encryptCredentials(loginCredentials);
                            }
                        }
                    }
                }else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                          new MaintenanceDialogUtils().showDialog(view.getContext());
                }
                if(!validStatus){
                    view.setShowLoadingUi(false);
                    if (response.body() != null) view.onError(2,response.body().getMessage()); else view.onError(1);
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordCheckModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // The whole failure handling is wrapped so that an exception from the view or the
                // network check is only logged.
                try {
                    if(!NetworkUtil.isOnline(view.getContext())){
                        view.onError(0);
                    }else if(call.isCanceled()){
                        Log.v("Reset check canceled", "Call was canceled");
                    }else{
                        onLoginFailure();
                    }
                } catch (Exception e){
                    Log.e("Error", e.getMessage());
                }

            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(resetPasswordCall.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Stores the access token, then reports this device and user to the server. It runs only after
     * OAuth succeeds and before the terms and reset checks.
     */
    private void checkLoginStatus(OAuthResponse oAuthResponse,LoginCredentials loginCredentials) {
        ApiInterface ai =new ApiClient().getClient().create(ApiInterface.class);
        // Must be saved here, because checkAcceptTAC and checkIsResetPassword read the token back
        // from preferences rather than taking it as an argument.
        preferences.preferencesAuth(oAuthResponse.getAccessToken());

        // An empty stored token makes InfoUtils try to obtain one before the map below reads it.
        if (preferences.getDeviceToken().equals("")) {
            InfoUtils.getFCMToken(preferences);
        }

        DeviceDetailsModels deviceDetailsModels = InfoUtils.getDeviceDetails(view.getContext());

        // The device details go as a flat string map: the FCM token, device identifiers, the user
        // name as user_id and the fixed status "Active".
        HashMap<String, String> deviceDetails = new HashMap<>();
        Log.v("FCM Token",preferences.getDeviceToken());
        deviceDetails.put("fcmToken", preferences.getDeviceToken());
        deviceDetails.put("udid", deviceDetailsModels.getUdid());
        deviceDetails.put("osVersion", deviceDetailsModels.getOsVersion());
        deviceDetails.put("user_id", clearmasking(loginCredentials.getUserName()));
        deviceDetails.put("brand", deviceDetailsModels.getBrand());
        deviceDetails.put("model",deviceDetailsModels.getModel());
        deviceDetails.put("status","Active");

        // This request gets the bearer token straight from the OAuth response, not from
        // preferences.
        loginstatus_call =ai.checkLoginStatus("Bearer "+oAuthResponse.getAccessToken(),"hmx01",""+clearmasking(loginCredentials.getUserName()),deviceDetails);

        loginstatus_call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                customTrace.stop();
                if(response.isSuccessful()){
                    // Only a 200 continues. A successful reply with another code fails: for
                    // example a 204 gives isSuccessful true but code not 200, so onLoginFailure
                    // runs.
                    if(response.code()==200){
                        // Stores the encrypted user and logged-in flags without navigating, then
                        // the terms check carries the chain on.
                        encryptCredentialsWithoutNaviagate(loginCredentials);
                        checkAcceptTAC(loginCredentials);
                    }else{
                        onLoginFailure();
                    }
                }else if( response.code() == 404 ||  response.code() == 502 ||  response.code() == 503) {
                          new MaintenanceDialogUtils().showDialog(view.getContext());
                      }else {
                        // Unlike onLogin, a 400 here always leads to the wrong-credentials popup
                        // without reading the error body. A 401 still goes to the central blocked
                        // lookup.
                        if (response.code() == 400) {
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

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);
                } else {
                    if (call.isCanceled()) {
                        Log.v("Login Status canceled", "Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(loginstatus_call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Asks whether the user has accepted the terms and conditions. Accepted goes on to the reset
     * check, and not accepted shows the terms view. A missing body, a successful non-200 reply or
     * a non-maintenance error code also goes on to the reset check.
     */
    private void checkAcceptTAC(final LoginCredentials loginCredentials){
        view.setShowLoadingUi(true);
        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);

        // With null credentials no request is made, and the loading indicator switched on above
        // stays on.
        if(loginCredentials!= null) {
            // Reads the token stored earlier by checkLoginStatus.
            tac_call = ai.checkAcceptTAC("Bearer "+preferences.getAuthToken(), "hmx01", clearmasking(loginCredentials.getUserName()));
            tac_call.enqueue(new Callback<TACResponse>() {
                @Override
                public void onResponse(Call<TACResponse> call, Response<TACResponse> response) {
                    // The loader is switched off first. When checkIsResetPassword follows, its
                    // callback switches it off again as the chain ends.
                    view.setShowLoadingUi(false);
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                if (response.body().getTermsAndConditions()) {
                                    // Even with the terms accepted, a call canceled through
                                    // performBack stops the chain with only a log entry.
                                    if (call.isCanceled()) {
                                        Log.v("TAV Check canceled", "Call was canceled");
                                    } else {
                                        checkIsResetPassword(loginCredentials);
                                    }
                                } else {
                                    // The chain stops here; the reset check and the navigation do
                                    // not run for a user who has not accepted the terms.
                                    view.showtacView();
                                }
                            } else {
                                checkIsResetPassword(loginCredentials);
                            }
                        } else {
                            checkIsResetPassword(loginCredentials);
                        }
                    } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    } else {
                        // Example: a 500 reply is neither successful nor a maintenance code, so
                        // the reset check still runs.
                        checkIsResetPassword(loginCredentials);
                    }

                }

                @Override
                public void onFailure(Call<TACResponse> call, Throwable t) {
                    // No trace is stopped in this callback, because checkAcceptTAC starts none.
                    view.setShowLoadingUi(false);
                    if (!NetworkUtil.isOnline(view.getContext())) {
                        view.onError(0);
                    } else {
                        if (call.isCanceled()) {
                            Log.v("TAC canceled", "Call was canceled");
                        } else {
                            onLoginFailure();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the encrypted user along with the logged-in and already-installed flags, and stays on
     * the current screen. encryptCredentials does the same and then navigates.
     */
    private void encryptCredentialsWithoutNaviagate(LoginCredentials loginCredentials) {
        String user = Mapping.stringifyUser(loginCredentials);
        // Mapping serialises the credentials to a string, which is then encrypted with the "user"
        // argument before it is stored.
        String encryptedUser = encryptData.encryptInput("user", user);
        preferences.preferencesUser(encryptedUser);
        preferences.preferencesIsLoggedIn(true);
        preferences.preferencesIsAlreadyInstalled(true);
    }

    private void encryptCredentials(LoginCredentials loginCredentials) {
        String user = Mapping.stringifyUser(loginCredentials);
        String encryptedUser = encryptData.encryptInput("user", user);
        preferences.preferencesUser(encryptedUser);
        preferences.preferencesIsLoggedIn(true);
        preferences.preferencesIsAlreadyInstalled(true);
        // Navigation happens only from the reset check, when no password reset is required.
        view.navigateToEtrade();
    }

    /**
     * Returns its argument unchanged. Every request that sends the user name passes it through
     * here.
     */
    private String clearmasking(String maskedString) {
        return  maskedString;
    }

    /**
     * Shared end state for general failures: the loading indicator is switched off and the view
     * gets error code 1.
     */
    private void onLoginFailure() {
        view.setShowLoadingUi(false);
        view.onError(1);
    }

}
