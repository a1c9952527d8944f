/*
 * Fills the fragment's package-private presenter and log fields from two providers, presenter
 * first, asking each provider for a value on every injectMembers call, while the static inject
 * methods let either field be set alone.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.LegalInfoPresenter;
import com.zennelio.utils.LogUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LegalInfoFragment_MembersInjector implements MembersInjector<LegalInfoFragment> {
  private final Provider<LegalInfoPresenter> presenterProvider;

  private final Provider<LogUtil> logProvider;

  public LegalInfoFragment_MembersInjector(Provider<LegalInfoPresenter> presenterProvider,
      Provider<LogUtil> logProvider) {
    this.presenterProvider = presenterProvider;
    this.logProvider = logProvider;
  }

  public static MembersInjector<LegalInfoFragment> create(
      Provider<LegalInfoPresenter> presenterProvider, Provider<LogUtil> logProvider) {
    return new LegalInfoFragment_MembersInjector(presenterProvider, logProvider);
  }

  @Override
  public void injectMembers(LegalInfoFragment instance) {
    // Each value is taken from its provider at injection time, and the order has no effect because
    // the two fields are independent.
    injectPresenter(instance, presenterProvider.get());
    injectLog(instance, logProvider.get());
  }

  public static void injectPresenter(LegalInfoFragment instance, LegalInfoPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectLog(LegalInfoFragment instance, LogUtil log) {
    instance.log = log;
  }
}
