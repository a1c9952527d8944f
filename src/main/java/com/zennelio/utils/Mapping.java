/*
 * Converts LoginCredentials to and from JSON text with Gson, through GsonInstrumentation, so
 * credentials can be kept as a string and restored. Both methods log and return null on any
 * exception, so callers must handle a null result.
 */
package com.zennelio.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.zennelio.data.net.model.LoginCredentials;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class Mapping {
    public static String stringifyUser (LoginCredentials loginCredentials){

        try {
            Gson gson = new Gson();
            return GsonInstrumentation.toJson(gson, loginCredentials);
        }catch (Exception ex){
            Log.e("ContentValues", ex.getMessage());
            return null;
        }
    }

    public static LoginCredentials unStringifyUser (String data){

        try {
            Gson gson = new Gson();

            // Malformed JSON throws inside Gson and ends in the catch, which returns null.
            return GsonInstrumentation.fromJson(gson, data, LoginCredentials.class);
        }catch (Exception ex){
            Log.e("ContentValues", ex.getMessage());
            return null;
        }
    }
}
