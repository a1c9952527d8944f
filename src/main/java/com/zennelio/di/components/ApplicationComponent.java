package com.zennelio.di.components;

import android.content.Context;

import com.zennelio.di.modules.ApplicationModule;
import com.zennelio.view.activity.BaseActivity;

import dagger.Component;

import javax.inject.Singleton;

/**
 * A component whose lifetime is the life of the application.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    /**
     * Dependent components reach the application Context only through context(), which must not
     * return null.
     */
    void inject(BaseActivity baseActivity);

    //Exposed to sub-graphs.
    Context context();
}
