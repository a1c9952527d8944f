/*
 * Asks the server for the chat flags and maintenance state and passes the result to a ChatContract
 * view. getChatFlag builds an API client, enqueues the request, then starts a Firebase Performance
 * trace named after the request path, and whichever callback runs stops that trace. setView must
 * be called before getChatFlag, because both callbacks call the view. Errors reach the view as
 * code 0 when the device is offline and as code 1 otherwise.
 */
package com.zennelio.presenter;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.ChatContract;

import java.net.HttpCookie;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatPresenter implements ChatContract.Presenter {
    SharedPrefsUtils preferences;
    private ChatContract.View view;
    private EncryptData encryptData;
    /**
     * Holds the trace of the latest getChatFlag request; it is assigned after enqueue, and both
     * callbacks stop it.
     */
    Trace customTrace;

    @Inject
    public ChatPresenter(SharedPrefsUtils preferences, EncryptData encryptData) {
        this.preferences = preferences;
        this.encryptData = encryptData;

    }

    public void setView(ChatContract.View view) {
        this.view = view;
    }

    @Override
    public void getChatFlag() {
        ApiInterface apiService = new ApiClient().getClient()
                .create(ApiInterface.class);
        Call<ChatFlagModel> call = apiService.webChatFlag("hmx01");
        call.enqueue(new Callback<ChatFlagModel>() {
            @Override
            public void onResponse(Call<ChatFlagModel> call, Response<ChatFlagModel> response) {
                customTrace.stop();
                view.setShowLoadingUi(false);
                boolean isOnMaintenance = false;
                // Success needs a non-null body and HTTP 200. The chat flags go to the view even
                // when the same body also reports maintenance, so the view can get chatFlag and
                // then the maintenance dialog.
                if(response.body() != null && response.isSuccessful() && response.code() == 200) {

                    view.chatFlag(response.body().getWebChatFlag(), response.body().getChatBotFlag());
                    if(response.body().getMaintenanceMode()) {
                        isOnMaintenance = true;
                    }
                }

                else if (response.code() == 404 || (response.code() == 502) || (response.code() == 503)) {
                    isOnMaintenance = true;
                }
                else
                {
                    // Any other status, for example 500, reports error code 1.
                    view.onError(1);
                }

                if(isOnMaintenance) {
                    new MaintenanceDialogUtils().showDialog(view.getContext());
                }
            }

            @Override
            public void onFailure(Call<ChatFlagModel> call, Throwable t) {
                view.setShowLoadingUi(false);
                customTrace.stop();
                // A cancelled call is only logged and reports no error to the view.
                if(!NetworkUtil.isOnline(view.getContext())) {

                    view.onError(0);
                } else {
                    if ( call.isCanceled() ) {
                        Log.v("Blacked Check canceled","Call was canceled");
                    }else
                    {
                        view.onError(1);
                    }
                }
            }
        });

        // The trace name is the request's encoded URL path, so traces from every endpoint stay
        // apart.
        customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
        customTrace.start();
    }

    @Override
    public void backAction(List<HttpCookie> cookies) {

    }
}
