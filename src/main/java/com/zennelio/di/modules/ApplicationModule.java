/*
 * Holds the Application passed in by EtradeApplication and exposes it to the graph as the
 * singleton Context. The @Inject constructors of EtradePreferences and EtradeFingerprintManager
 * receive this Context.
 */
package com.zennelio.di.modules;

import android.app.Application;
import android.content.Context;

import com.zennelio.data.local.EtradePreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger module that provides objects which will live during the application lifecycle.
 */
@Module
public class ApplicationModule {
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    Context provideApplicationContext() {
        return this.application;
    }

    /**
     * Re-exposes EtradePreferences under singleton scope.
     */
    @Provides
    @Singleton
    EtradePreferences provideEtradePreferences(EtradePreferences etradePreferences) {
        return etradePreferences;
    }
}
