/*
 * Builds the application-wide Dagger graph once in onCreate, before any activity can ask for it,
 * then constructs LeapAUIInternal with this application. getApplicationComponent hands the stored
 * component to callers.
 */
package com.zennelio;

import android.app.Application;

import com.zennelio.di.components.ApplicationComponent;
import com.zennelio.di.components.DaggerApplicationComponent;
import com.zennelio.di.modules.ApplicationModule;

import is.leap.android.aui.LeapAUIInternal;

/**
 * The app's Application: builds the application-wide injection graph that every BaseActivity
 * reaches through getApplicationComponent().
 */
public class EtradeApplication extends Application {

    private ApplicationComponent applicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        this.initializeInjector();
        new LeapAUIInternal(this);
    }

    private void initializeInjector() {
        // The module receives this Application, which the graph then offers as its Context.
        this.applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
    }

    public ApplicationComponent getApplicationComponent() {
        return this.applicationComponent;
    }
}
