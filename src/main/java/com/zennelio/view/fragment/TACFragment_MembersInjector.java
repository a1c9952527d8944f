/*
 * Gives a TACFragment its TACPresenter. Each injectMembers call takes one instance from the
 * provider and assigns it to the fragment's package-visible presenter field through
 * injectPresenter, which can also be called directly with a ready presenter.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.TACPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TACFragment_MembersInjector implements MembersInjector<TACFragment> {

    private final Provider<TACPresenter> presenterProvider;

    public TACFragment_MembersInjector(Provider<TACPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TACFragment> create(Provider<TACPresenter> presenterProvider) {
        return new TACFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(TACFragment instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(TACFragment instance, TACPresenter presenter) {
        instance.presenter = presenter;
    }
}
