/*
 * Registers a push token with the backend for a given user. Each start intent carries the token,
 * user name and password under the token_service_* extras that FirebaseMsgService sets.
 * onHandleIntent builds LoginCredentials from them, creates the API interface and enqueues the
 * registerDeviceToken call. The call is timed with a performance trace named after the request
 * path.
 */
package com.zennelio.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.model.RegisterTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenService extends IntentService {

    private final String TAG = "TokenService";

    public TokenService() {
        super("TokenService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with startService; returning null means it cannot be bound.
        return null;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        // Precondition: the intent and its extras must be non-null. A missing key yields a null
        // string.
        final String token = intent.getExtras().getString("token_service_token");
        final String username = intent.getExtras().getString("token_service_username");
        final String password = intent.getExtras().getString("token_service_password");
        final LoginCredentials loginCredentials = new LoginCredentials(username, password);

        ApiClient retrofitClient = new ApiClient();
        ApiInterface apiInterface = retrofitClient.getClient().create(ApiInterface.class);

        Log.e(TAG, "Registering token after for user: ");
        // Shop id and client secret come from LoginCredentials itself, since only user name and
        // password are passed in.
        Call<RegisterTokenResponse> registerTokenCall = apiInterface.registerDeviceToken(
                loginCredentials.getUserName(),
                loginCredentials.getPassword(),
                loginCredentials.getShopId(),
                loginCredentials.getClientSecret(),
                token
        );

        // The trace is named after the request's encoded URL path, so every registration shares
        // one trace name. It starts before enqueue and stops in both callbacks, so it covers the
        // whole round trip whether the call succeeds or fails.
        final Trace customTrace = FirebasePerformance.getInstance().newTrace(registerTokenCall.request().url().encodedPath());
        customTrace.start();

        // enqueue is asynchronous, so onHandleIntent returns before any response arrives.
        // onResponse also runs for HTTP error codes, because Retrofit calls onFailure only for
        // network or conversion errors.
        registerTokenCall.enqueue(new Callback<RegisterTokenResponse>() {
            @Override
            public void onResponse(Call<RegisterTokenResponse> call, Response<RegisterTokenResponse> response) {
                Log.d(TAG, "Register token for user: " + loginCredentials.getUserName());
                customTrace.stop();
            }

            @Override
            public void onFailure(Call<RegisterTokenResponse> call, Throwable t) {
                Log.e(TAG, "Registering token failed for user: " + loginCredentials.getUserName());
                Log.e(TAG, String.valueOf(t.getMessage()));
                customTrace.stop();
            }
        });
    }
}
