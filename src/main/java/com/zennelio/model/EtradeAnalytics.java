/*
 * Sends Firebase Analytics events: logEvent posts the named event with an empty Bundle through the
 * FirebaseAnalytics instance for the stored Context.
 */
package com.zennelio.model;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennelio.di.PerActivity;

import javax.inject.Inject;

@PerActivity
public class EtradeAnalytics {

    Context context;

    @Inject
    public EtradeAnalytics(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Looked up on each call; FirebaseAnalytics.getInstance returns a shared singleton, so nothing
     * is cached here.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event) {
        Bundle bundle = new Bundle();
        getFirebaseAnalytics().logEvent(event, bundle);
    }


}
