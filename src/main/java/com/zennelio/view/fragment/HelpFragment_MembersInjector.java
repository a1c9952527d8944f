/*
 * Supplies a HelpFragment with its presenter and LogUtil. injectMembers calls each provider once
 * per injection, presenter first, and writes both values straight into the fragment's
 * package-visible fields.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.HelpPresenter;
import com.zennelio.utils.LogUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HelpFragment_MembersInjector implements MembersInjector<HelpFragment> {

    private final Provider<HelpPresenter> presenterProvider;

    private final Provider<LogUtil> logProvider;

    public HelpFragment_MembersInjector(Provider<HelpPresenter> pProvider, Provider<LogUtil> logProvider) {
        this.presenterProvider = pProvider;
        this.logProvider = logProvider;
    }

    /**
     * Stores the providers without calling them; values are taken only when injectMembers runs.
     */
    public static MembersInjector<HelpFragment> create(Provider<HelpPresenter> pProvider, Provider<LogUtil> logProvider) {
        return new HelpFragment_MembersInjector(pProvider, logProvider);
    }

    @Override
    public void injectMembers(HelpFragment instance) {
        injectPresenter(instance, presenterProvider.get());
        injectLog(instance, logProvider.get());
    }

    public static void injectPresenter(HelpFragment instance, HelpPresenter pPresenter) {
        instance.presenter = pPresenter;
    }

    /**
     * Stores the logger as given, so the fragment's log calls use exactly this instance.
     */
    public static void injectLog(HelpFragment instance, LogUtil logger) {
        instance.log = logger;
    }
}
