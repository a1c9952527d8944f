/*
 * Records that the stored user accepted the terms and conditions, then decides where that user
 * goes next. AcceptTAC sends the acceptance, and on a 200 it chains into checkIsResetPassword,
 * which sends the view to the reset-password page or to the web view. Both calls are kept in
 * fields so backAction can cancel them, and customTrace is replaced by the second request's trace
 * once it starts. Status codes 404, 502 and 503 show a maintenance dialog, offline failures show
 * error 0, and most other failures end in onLoginFailure, which shows error 1.
 */
package com.zennelio.presenter;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.model.ResetPasswordCheckModel;
import com.zennelio.model.TACResponse;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.InfoUtils;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.TACContract;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TACPresenter implements TACContract.Presenter {

    private TACContract.View view;
    /**
     * Package-visible and set only by the constructor.
     */
    SharedPrefsUtils preferences;
    private EncryptData encryptData;
    private Call<TACResponse> saveTAC_call;
    private Call<ResetPasswordCheckModel> resetPasswordCall;
    Trace customTrace;
    String encryptedUser;

    @Inject
    public TACPresenter(SharedPrefsUtils preferences, EncryptData encryptData) {
        this.preferences = preferences;
        this.encryptData = encryptData;
    }

    public void setView(TACContract.View view) {
        this.view = view;
    }

    /**
     * Decrypts the stored user under the key name "user". It returns null when the stored or
     * decrypted string is null, which AcceptTAC treats as a failure.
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

    @Override
    public void AcceptTAC() {

        //save that the user has accepted the new TAC
        view.showLoading(true);
        ApiInterface apiService = new ApiClient().getClient().create(ApiInterface.class);
        final LoginCredentials loginCredentials = getUser();
        if (loginCredentials == null) {
            // No stored user to accept the terms for.
            onLoginFailure();
            return;
        }
        // Sends the acceptance with the bearer access token and the stored user name.
        saveTAC_call = apiService.checkSaveTAC("Bearer " + preferences.getAuthToken(), "hmx01", clearmasking(loginCredentials.getUserName()));
        saveTAC_call.enqueue(new Callback<TACResponse>() {
            @Override
            public void onResponse(Call<TACResponse> call, final Response<TACResponse> response) {
                customTrace.stop();
                // On success, loading stays visible, because the reset-password check follows at
                // once with the same credentials.
                if (response.isSuccessful() && response.code() == 200) {
                    //get user reset password info
                    checkIsResetPassword(loginCredentials);
                } else {

                    if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    } else {
                        // Reached on an error status; a cancelled call only logs, and other errors
                        // show error 1.
                        if (call.isCanceled()) {
                            Log.v("TAV save canceled", "Call was canceled");
                        } else {
                            onLoginFailure();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TACResponse> call, Throwable throwable) {
                // Network-level failure: offline gives error 0, and anything else, cancellation
                // included, gives error 1.
                view.showLoading(false);
                customTrace.stop();
                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);
                } else {
                    onLoginFailure();
                }
            }
        });
        // The TAC callbacks stop this trace; the reset-password check starts its own.
        customTrace = FirebasePerformance.getInstance().newTrace(saveTAC_call.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Asks the server whether this user must reset the password. The answer chooses between the
     * reset page and the web view.
     */
    private void checkIsResetPassword(final LoginCredentials loginCredentials) {
        //check whether the user has to reset the password

        ApiInterface apiService = new ApiClient().getClient().create(ApiInterface.class);
        //if device token is '' then get new one
        String deviceToken = preferences.getDeviceToken();

        // An empty stored device token triggers InfoUtils.getFCMToken first; the token itself is
        // not part of this request.
        if (deviceToken.equals("")) {

            InfoUtils.getFCMToken(preferences);

        }

        resetPasswordCall = apiService.checkIsResetPasswordDone("Bearer " + preferences.getAuthToken(), "hmx01", "" + clearmasking(loginCredentials.getUserName()));
        resetPasswordCall.enqueue(new Callback<ResetPasswordCheckModel>() {
            @Override
            public void onResponse(Call<ResetPasswordCheckModel> call, final Response<ResetPasswordCheckModel> response) {
                customTrace.stop();
                // Only a 200 whose body reports getResetPassword true opens the reset page. A null
                // body or false goes to the web view.
                if (response.isSuccessful() && response.code() == 200) {

                    if (response.body() != null && response.body().getResetPassword()) {
                        view.showResetPasswordPage();
                    } else {
                        view.onNavigateToWebview();
                    }

                } else {
                    // Maintenance codes show the dialog; every other error status still continues
                    // to the web view.
                    if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    } else {
                        view.onNavigateToWebview();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordCheckModel> call, Throwable throwable) {
                view.showLoading(false);
                customTrace.stop();
                // Any exception while handling the failure, such as a view without a context, is
                // logged and not rethrown.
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
     * Cancels whichever of the two requests has already been enqueued, so its callback runs as a
     * failure.
     */
    @Override
    public void backAction() {
        if (saveTAC_call != null && saveTAC_call.isExecuted())
            saveTAC_call.cancel();

        if (resetPasswordCall != null && resetPasswordCall.isExecuted())
            resetPasswordCall.cancel();

    }

    /**
     * Hides loading and reports error 1; unlike the settings flow, no stored data is cleared.
     */
    private void onLoginFailure() {
        view.showLoading(false);
        view.onError(1);
    }
private String clearmasking(String mUsername){
    return mUsername;
}
}
