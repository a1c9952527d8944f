package com.zennelio.data.net;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the shop's REST backend. Replies are parsed by Gson and handed to
 * the callbacks on the main thread, where the presenters touch their views.
 */
public class ApiClient {

    public static final String BASE_URL = "https://api.shop.example/";

    public Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }
}
