/*
 * Supplies an EtradeFragment with its presenter and LogUtil. injectMembers takes one value from
 * each provider, presenter first, and assigns both directly to the fragment's package-visible
 * fields.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.EtradePresenter;
import com.zennelio.utils.LogUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EtradeFragment_MembersInjector implements MembersInjector<EtradeFragment> {

    private final Provider<EtradePresenter> presenterProvider;

    private final Provider<LogUtil> logProvider;


    public EtradeFragment_MembersInjector(Provider<EtradePresenter> pProvider, Provider<LogUtil> logProvider) {
        this.presenterProvider = pProvider;
        this.logProvider = logProvider;
    }

    /**
     * The providers are only stored here; none is called until injectMembers runs.
     */
    public static MembersInjector<EtradeFragment> create(
            Provider<EtradePresenter> pProvider, Provider<LogUtil> logProvider) {
        return new EtradeFragment_MembersInjector(pProvider, logProvider);
    }

    @Override
    public void injectMembers(EtradeFragment instance) {
        injectPresenter(instance, presenterProvider.get());
        injectLog(instance, logProvider.get());
    }

    /**
     * These static setters assign a given value without going through a provider, and store it as
     * passed.
     */
    public static void injectPresenter(EtradeFragment instance, EtradePresenter pPresenter) {
        instance.presenter = pPresenter;
    }

    public static void injectLog(EtradeFragment instance, LogUtil log) {
        instance.log = log;
    }

}
