/*
 * Sets a FingerprintFragment's presenter field. create builds the injector, and each injectMembers
 * call takes a fresh value from the provider.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.FingerprintPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FingerprintFragment_MembersInjector implements MembersInjector<FingerprintFragment> {

    private final Provider<FingerprintPresenter> presenterProvider;


    public FingerprintFragment_MembersInjector(Provider<FingerprintPresenter> pProvider) {
        this.presenterProvider = pProvider;
    }

    public static MembersInjector<FingerprintFragment> create(Provider<FingerprintPresenter> pProvider) {
        return new FingerprintFragment_MembersInjector(pProvider);
    }

    @Override
    public void injectMembers(FingerprintFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Assigns directly, so the field must stay visible within this package; the value is stored as
     * given.
     */
    public static void injectPresenter(FingerprintFragment instance, FingerprintPresenter pPresenter) {
        instance.presenter = pPresenter;
    }
}
