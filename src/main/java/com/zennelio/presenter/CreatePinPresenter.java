/*
 * Drives the create-PIN flow: it stores the PIN and the chosen auth method, then runs a chain of
 * server checks before the view moves on. storePin saves the PIN, which on API 18 and up is a
 * keystore signature, and sets the has-PIN flag. It then either asks the view for fingerprint
 * setup or goes on to getMaintenancePageInfo. storeAuthMethod also leads into
 * getMaintenancePageInfo, which shows the maintenance dialog or calls checkAcceptTAC, and that
 * call shows the terms view or navigates to the web view. onLogin and onReset read the user from
 * encrypted preferences, then fetch an OAuth token or delete the FCM token and clear preferences.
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
import com.zennelio.model.ChatFlagModel;
import com.zennelio.model.OAuthResponse;
import com.zennelio.model.TACResponse;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.CreatePinContract;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class CreatePinPresenter implements CreatePinContract.Presenter {

    private final SharedPrefsUtils preferences;
    private final Context context;
    private CreatePinContract.View view;
    private final EtradeKeystore etradeKeystore;
    private final EncryptData encryptData;
    /**
     * CreatePinPresenter_MembersInjector.injectLog sets this after construction. The methods after
     * setKeys use it without a null check.
     */
    @Inject
    LogUtil log;
    private Call<Void> loginstatus_call;
    /**
     * tac_call and fcm_call are kept so that backAction can cancel a pending request. Each new
     * request replaces the stored call.
     */
    private Call<TACResponse> tac_call;
    private Call<Void> fcm_call;
    private Call<OAuthResponse> oauth_call;
    /**
     * Trace of the latest request started by onLogin, resetDeviceToken or checkAcceptTAC, which
     * their callbacks stop. getMaintenancePageInfo starts no trace.
     */
    private Trace customTrace;

    @Inject
    public CreatePinPresenter(SharedPrefsUtils preferences, Context context, EtradeKeystore etradeKeystore, EncryptData encryptData) {
        this.preferences = preferences;
        this.context = context;
        this.etradeKeystore=etradeKeystore;
        this.encryptData=encryptData;
        // Runs during construction so the keystore keys exist before storePin signs anything.
        setKeys();
    }

    /**
     * Creates the keys only on API 18 and up. A failure is logged and printed, and construction
     * still completes, so a later signData call can throw and storePin then reports error 1.
     */
    private void setKeys() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                etradeKeystore.createKeys();
            } catch (Exception e) {

                // called from the constructor, before the log field is injected
                if (log != null) {
                    log.logException(e);
                }
                e.printStackTrace();
            }
        }
    }

    public void setView(CreatePinContract.View view) {
        this.view = view;
    }

    @Override
    public void storePin(String pin) {
        view.showLoading(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // On API 18+ the stored value is the keystore signature of the PIN. If signing
                // throws, nothing is stored, onStorePinFinished is not called and the generic
                // error shows.
                preferences.preferencesUserPin(etradeKeystore.signData(pin));
                onStorePinFinished();
            } catch (Exception e) {

                log.logException(e);
                e.printStackTrace();
                onLoginFailure();
            }
        } else {
            // Below API 18 the PIN string is written unchanged.
            preferences.preferencesUserPin(pin);
            onStorePinFinished();
        }
    }

    @Override
    public void storeAuthMethod(int authMethod) {
        // The method is saved before the maintenance check, so it stays saved even if that check
        // or a later one fails.
        preferences.preferencesPreferredAuth(authMethod);
        getMaintenancePageInfo();
    }

    @Override
    public void onStorePinFinished() {
        // The has-PIN flag is set before either branch, so it stays set even if the later server
        // checks fail.
        preferences.preferencesHasPin(true);
        // With fingerprint hardware and enrolled prints, the flow stops at the view's dialog until
        // storeAuthMethod or getMaintenancePageInfo is called. Otherwise it goes straight to the
        // maintenance check.
        if (this.isFingerPrintAvaliable()) {
            view.onFingerprintAuthDialog();
        } else {
                getMaintenancePageInfo();
        }
    }


    @Override
    public void onReset() {
        resetDeviceToken();
    }

    @Override
    public void onLogin(boolean forceLogin) {
        // If no user is stored, or the stored user does not decrypt, nothing happens: no loading
        // indicator, no request and no call to the view.
        LoginCredentials  user = getUser();
        if (user != null ) {
            view.showLoading(true);
            ApiInterface apiService = new ApiClient().getClient()
                    .create(ApiInterface.class);
            // Sends a password-grant token request with a fixed client id, the stored client
            // secret, the user name and the password.
            oauth_call = apiService.loginWithCredentials("trusted_client", user.getClientSecret(), "password", clearmasking(user.getUserName()), user.getPassword());

            oauth_call.enqueue(new Callback<OAuthResponse>() {
                @Override
                public void onResponse(Call<OAuthResponse> call, Response<OAuthResponse> response) {
                    view.showLoading(false);
                    customTrace.stop();
                    // A 200 with a body stores the access token and its expiry and hides loading,
                    // but the view gets no success callback. A 200 with no body counts as a
                    // failure.
                    if (response.isSuccessful() && response.code() == 200) {
                        if(response.body() != null) {
                            preferences.preferencesAuth(response.body().getAccessToken());
                            preferences.setAccessTokenExpiresTime(response.body().getExpiresIn());

                            Log.v("Access Token", "From LoginPin oAuth Response received");
                        }
                        else
                        {
                            onLoginFailure();
                        }
                    }
                    else if (response.code() == 404 || (response.code() == 502) || (response.code() == 503)) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    }
                    else {
                        onLoginFailure();

                    }
                }

                @Override
                public void onFailure(Call<OAuthResponse> call, Throwable t) {
                    view.showLoading(false);
                    customTrace.stop();
                    // Offline gives error 0. A cancelled call is only logged, with loading hidden.
                    // Any other failure gives error 1.
                    if(!NetworkUtil.isOnline(view.getContext())) {

                        view.onError(0);
                    } else {
                        if ( call.isCanceled() ) {
                            Log.v("Oauth canceled","Call was canceled");
                        }else
                        {
                            onLoginFailure();
                        }
                    }
                }
            });

            // The trace is named by the token endpoint's path and stopped in either callback.
            customTrace = FirebasePerformance.getInstance().newTrace(oauth_call.request().url().encodedPath());
            customTrace.start();

        }
    }

    /**
     * Sends the stored FCM token both as a call argument and in the body under the key fcmToken,
     * together with the bearer token and the user name. A 200 clears all preferences and sends the
     * view to the intro.
     */
    private void resetDeviceToken() {
        view.showLoading(true);
        ApiInterface apiService = new ApiClient().getClient()
                .create(ApiInterface.class);
        LoginCredentials user = getUser();
        Map<String, String> body = new HashMap<>();
        body.put("fcmToken", preferences.getDeviceToken());
        if (user!=null) {
            fcm_call = apiService.fcmTokenDelete("Bearer " + preferences.getAuthToken(), "hmx01", clearmasking(user.getUserName()), preferences.getDeviceToken(), body);
            fcm_call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    customTrace.stop();
                    // On success, loading stays shown while the view navigates. Any non-200 goes
                    // to onLoginFailure, which hides it.
                    if (response.isSuccessful() && response.code() == 200) {
                        preferences.deleteAll();
                        view.onNavigateToIntro();

                    } else {
                        onLoginFailure();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    view.showLoading(false);
                    customTrace.stop();
                    if (!NetworkUtil.isOnline(context)) {
                        view.onError(0);
                    } else {
                        onLoginFailure();

                    }
                }
            });

            customTrace = FirebasePerformance.getInstance().newTrace(fcm_call.request().url().encodedPath());
            customTrace.start();
        }
    }

    /**
     * Unlike the other requests here, this one starts no trace and is not kept for backAction.
     */
    public void getMaintenancePageInfo() {
        view.showLoading(true);
        ApiInterface apiService = new ApiClient().getClient()
                .create(ApiInterface.class);
        Call<ChatFlagModel> call = apiService.webChatFlag("hmx01");
        call.enqueue(new Callback<ChatFlagModel>() {
            @Override
            public void onResponse(Call<ChatFlagModel> call, Response<ChatFlagModel> response) {

                boolean isMaintenanceOn = false;
                // A 200 with a body uses its maintenance flag, and 404, 502 or 503 count as
                // maintenance. Any other status, for example 500, is not treated as maintenance
                // and goes on to checkAcceptTAC.
                if(response.body() != null && (response.isSuccessful() && response.code() == 200))
                {
                    isMaintenanceOn = response.body().getMaintenanceMode();
                }
                else if (response.code() == 404 || (response.code() == 502) || (response.code() == 503)) {
                    isMaintenanceOn = true;
                }

                if(isMaintenanceOn) {
                    view.showLoading(false);
                    new MaintenanceDialogUtils().showDialog(view.getContext());
                } else {
                    // Loading stays shown into checkAcceptTAC, which sets it again.
                    checkAcceptTAC();
                }

            }

            @Override
            public void onFailure(Call<ChatFlagModel> call, Throwable t) {
                // Every transport failure here, offline or not, gives error 1, while the other
                // requests give 0 when offline.
                view.showLoading(false);
                onLoginFailure();
            }
        });

    }

    private void checkAcceptTAC() {
        view.showLoading(true);
        ApiInterface apiService = new ApiClient().getClient()
                .create(ApiInterface.class);
        LoginCredentials user = getUser();
        if (user!=null) {
            // Asks whether this user has accepted the terms, using the bearer token from
            // preferences.
            tac_call = apiService.checkAcceptTAC("Bearer "+preferences.getAuthToken(), "hmx01", clearmasking(user.getUserName()));
            tac_call.enqueue(new Callback<TACResponse>() {
                @Override
                public void onResponse(Call<TACResponse> call, Response<TACResponse> response) {
                    customTrace.stop();
                    if (response.isSuccessful() && response.code()==200 && response.body() != null) {
                        // false means the terms are not yet accepted, so the terms view is shown;
                        // true moves on to the web view. Loading is not hidden on either path.
                        if (!response.body().getTermsAndConditions()) {
                            view.showtacView();
                        } else {
                            view.onNavigateToWebview();
                        }
                    }
                    else if (response.code() == 404 || (response.code() == 502) || (response.code() == 503)) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    }
                    else {
                        onLoginFailure();
                    }
                }

                @Override
                public void onFailure(Call<TACResponse> call, Throwable t) {
                    view.showLoading(false);
                    customTrace.stop();
                    if(!NetworkUtil.isOnline(view.getContext())) {

                        view.onError(0);
                    } else {
                        if ( call.isCanceled() ) {
                            Log.v("TAV Check canceled","Call was canceled");
                        }else
                        {
                            onLoginFailure();
                        }
                    }
                }
            });

            customTrace = FirebasePerformance.getInstance().newTrace(tac_call.request().url().encodedPath());
            customTrace.start();
        }
    }

    /**
     * Shared failure path for the whole flow: hide loading, then report error code 1.
     */
    private void onLoginFailure() {
        view.showLoading(false);
        view.onError(1);
    }

    /**
     * Decrypts the stored user string under the name "user" and parses it into credentials. It
     * returns null when nothing is stored or decryption gives null. decryptInput runs before the
     * null check, so it is called even when userStr is null.
     */
    private LoginCredentials getUser() {
        LoginCredentials user = null;
        String userStr = preferences.getUser();
        String decryptedUser = encryptData.decryptInput("user", userStr);
        if (userStr != null && decryptedUser != null) {
            user = Mapping.unStringifyUser(decryptedUser);
        }
        return user;
    }

    /**
     * Returns true only on API 23 and up, with fingerprint hardware and at least one enrolled
     * print. Any exception, such as one from a null manager, is logged and gives false.
     */
    private boolean isFingerPrintAvaliable() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager)
                        context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()){
                    return false;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {

            log.logException(e);
            return false;
        }

        return false;
    }

    /**
     * isExecuted is true once a call has been enqueued, so only requests already sent are
     * cancelled. The OAuth and maintenance calls are left running.
     */
    @Override
    public void backAction() {
        if(fcm_call != null && fcm_call.isExecuted()) {
            fcm_call.cancel();
        }
        if(tac_call != null && tac_call.isExecuted()) {
            tac_call.cancel();
        }
    }

    /**
     * Returns the user name unchanged. Every request passes the user name through it.
     */
    private String clearmasking(String user) {
        return user;
    }
}
