/*
 * Presenter for the intro slider that checks with the server whether maintenance mode is on before
 * posting which slides the user accepted. getMaintenancePageInfo enqueues the flag check and, when
 * no maintenance applies, calls AcceptEnter. AcceptEnter decrypts the stored user, builds a JSON
 * body of slide ids and posts it with the stored auth token. Both flows share onLoginFailure to
 * hide the loading UI and report error 1, and AcceptEnter times its request with the trace in
 * customTrace. setView must be called first, since every path calls the view.
 */
package com.zennelio.presenter;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.IntroSliderContract;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroSliderPresenter implements IntroSliderContract.Presenter {

    SharedPrefsUtils preferences;
    Trace customTrace;
    private IntroSliderContract.View view;
    private Call<IntroSliderModel> saveIS_call;
    private EncryptData encryptData;

    @Inject
    public IntroSliderPresenter(SharedPrefsUtils preferences,
                                EncryptData encryptData) {
        this.preferences = preferences;
        this.encryptData = encryptData;
    }

    public void setView(IntroSliderContract.View view) {
        this.view = view;
    }

    @Override
    public void backAction() {

    }

    @Override
    public void getMaintenancePageInfo(List<String> sliderUids) {
        view.showLoading(true);
            ApiClient apiClient = new ApiClient();
            ApiInterface apiInterface = apiClient.getClient().create(ApiInterface.class);
            Call<ChatFlagModel> chatFlagCall = apiInterface.webChatFlag("hmx01");
            chatFlagCall.enqueue(new Callback<ChatFlagModel>() {
                @Override
                public void onResponse(Call<ChatFlagModel> call, Response<ChatFlagModel> response) {
                    // a valid response decides by its maintenance flag, otherwise the error code decides
                    if (response.body() != null && response.isSuccessful() && response.code() == 200 ? response.body().getMaintenanceMode() : response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        // The ternary binds more loosely than && and ||. So a 200 response with a
                        // body decides by getMaintenanceMode, and any other response counts only
                        // if its code is 404, 502 or 503. For example, a 500 goes on to
                        // AcceptEnter and a 503 shows this dialog.
                        view.showLoading(false);
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    } else {
                        AcceptEnter(sliderUids);
                    }

                }

                @Override
                public void onFailure(Call<ChatFlagModel> call, Throwable t) {
                    view.showLoading(false);
                    // A network failure of the flag check ends the flow with error 1 and never
                    // tries the accept call.
                    onLoginFailure();

                }
            });
    }

    @Override
    public void AcceptEnter(List<String> sliderUids) {

        view.showLoading(true);
        ApiInterface apiInterface = new ApiClient().getClient().create(ApiInterface.class);
        LoginCredentials user = getUser();
        // Without a readable stored user no request is made, and the view gets error 1 instead.
        if (user == null) {
            onLoginFailure();
            return;
        }
        JsonObject postParam=new JsonObject();
        JsonArray jsonarray=new JsonArray();

        // Ids are added in list order, and the same array is put under sliderUidList on every
        // pass. Gson's add replaces the key, so the body holds one array. If the list is empty the
        // loop never runs and the body is an empty object.
        for(int i=0;i<sliderUids.size();i++){
            try
            {
                jsonarray.add(sliderUids.get(i));
            }
            catch (Exception e)
            {
                Log.e("Error",e.getMessage());
            }

            postParam.add("sliderUidList",jsonarray);
        }
        // The token is prefixed with Bearer, and the user name passes through clearmasking, which
        // returns it unchanged.
        saveIS_call = apiInterface.acceptIntroSlider("Bearer " + preferences.getAuthToken(), "hmx01", clearmasking(user.getUserName()),postParam);

        saveIS_call.enqueue(new Callback<IntroSliderModel>() {
            @Override
            public void onResponse(Call<IntroSliderModel> call, Response<IntroSliderModel> response) {
                customTrace.stop();
                // Only a successful 200 counts. Codes 404, 502 and 503 show the maintenance
                // dialog, a cancelled call is only logged, and any other code reports error 1.
                if (!response.isSuccessful() || response.code() != 200) {
                    if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    } else {
                        if (call.isCanceled()) {
                            Log.v("TAV save canceled", "Call was canceled");
                        } else {
                            onLoginFailure();
                        }
                    }

                } else {
                    view.onNavigateToWebview();
                }
            }

            @Override
            public void onFailure(Call<IntroSliderModel> call, Throwable t) {
                view.showLoading(false);
                customTrace.stop();
                // In this flow offline reports error 0 and any other failure reports error 1.
                if (!NetworkUtil.isOnline(view.getContext())) {
                    //No Internet Connection
                    view.onError(0);
                } else onLoginFailure();
            }
        });

        // The trace is created after enqueue from the request's URL path, and both callbacks stop
        // it.
        customTrace = FirebasePerformance.getInstance().newTrace(saveIS_call.request().url().encodedPath());
        customTrace.start();
    }

    private void onLoginFailure() {
        view.showLoading(false);
        view.onError(1);
    }

    /**
     * Decrypts the stored user and parses it into credentials. It returns null when either the
     * stored value or its decryption is null.
     */
    private LoginCredentials getUser() {
        String encryptedUser = preferences.getUser();
        String user = encryptData.decryptInput("user", encryptedUser);
        if (encryptedUser != null && user != null) {
            return Mapping.unStringifyUser(user);
        } else return null;
    }

    private String clearmasking(String data) {
        return data;
    }
}
