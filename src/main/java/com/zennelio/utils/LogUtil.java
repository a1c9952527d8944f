/*
 * Thin wrapper over android.util.Log that writes errors and debug messages under the ETRADELOG
 * tag, or under a caller-supplied tag in the two-argument overloads.
 */
package com.zennelio.utils;

import android.util.Log;

import com.zennelio.di.PerActivity;

import javax.inject.Inject;

@PerActivity
public class LogUtil {
    private String TAG = "ETRADELOG";


    @Inject
    public LogUtil() {
    }

    /**
     * The TAG parameter shadows the field, so this overload logs under the caller's tag.
     */
    public void logException(Exception exception, String TAG) {
        Log.e(TAG, exception.getMessage());
    }

    public void logException(Exception exception) {
        Log.e(TAG, exception.getMessage());
    }

    public void logException(String exception) {
        Log.e(TAG, exception);
    }

    public void logDebug(String message, String TAG) {
        Log.d(TAG, message);
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }


}
