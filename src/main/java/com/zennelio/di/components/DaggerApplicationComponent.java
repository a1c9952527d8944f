/*
 * Application-wide component. The builder must be given an ApplicationModule, and context()
 * returns the Context produced by that module's provider method. That Context is created on the
 * first call and reused afterwards.
 */
package com.zennelio.di.components;

import android.content.Context;

import com.zennelio.di.modules.ApplicationModule;
import com.zennelio.di.modules.ApplicationModule_ProvideApplicationContextFactory;
import com.zennelio.view.activity.BaseActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
    private Provider<Context> provideApplicationContextProvider;

    private DaggerApplicationComponent(ApplicationModule applicationModule) {
        initialize(applicationModule);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(ApplicationModule applicationModule) {
        // DoubleCheck caches the module's Context after the first get(), so every caller of
        // context() on this component shares one instance.
        this.provideApplicationContextProvider =
                DoubleCheck.provider(
                        ApplicationModule_ProvideApplicationContextFactory.create(applicationModule));
    }

    @Override
    public void inject(BaseActivity baseActivity) {
    }

    @Override
    public Context context() {
        return provideApplicationContextProvider.get();
    }

    /**
     * The Builder is public, unlike DaggerActivityComponent's, so code outside this package can
     * build the application component through builder().
     */
    public static final class Builder {
        private ApplicationModule applicationModule;

        private Builder() {
        }

        public Builder applicationModule(ApplicationModule applicationModule) {
            this.applicationModule = Preconditions.checkNotNull(applicationModule);
            return this;
        }

        public ApplicationComponent build() {
            // Throws IllegalStateException when applicationModule() was never called, and
            // applicationModule() itself rejects null.
            Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
            return new DaggerApplicationComponent(applicationModule);
        }
    }
}
