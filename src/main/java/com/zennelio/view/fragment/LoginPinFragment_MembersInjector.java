/*
 * Fills a LoginPinFragment's presenter and etradeAnalytics fields from two Providers.
 * injectMembers takes one value from each provider, presenter first and analytics second, and
 * assigns them through the static inject methods. Those methods can also be called on their own
 * when only one field needs setting.
 */
package com.zennelio.view.fragment;

import com.zennelio.model.EtradeAnalytics;
import com.zennelio.presenter.LoginPinPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginPinFragment_MembersInjector implements MembersInjector<LoginPinFragment> {
  private final Provider<LoginPinPresenter> presenterProvider;

  /**
   * Each call to injectMembers asks this provider again. Whether that returns a shared instance or
   * a fresh one depends on how the provider is scoped.
   */
  private final Provider<EtradeAnalytics> etradeAnalyticsProvider;

  public LoginPinFragment_MembersInjector(Provider<LoginPinPresenter> presenterProvider,
      Provider<EtradeAnalytics> etradeAnalyticsProvider) {
    this.presenterProvider = presenterProvider;
    this.etradeAnalyticsProvider = etradeAnalyticsProvider;
  }

  public static MembersInjector<LoginPinFragment> create(
      Provider<LoginPinPresenter> presenterProvider,
      Provider<EtradeAnalytics> etradeAnalyticsProvider) {
    return new LoginPinFragment_MembersInjector(presenterProvider, etradeAnalyticsProvider);
  }

  @Override
  public void injectMembers(LoginPinFragment instance) {
    injectPresenter(instance, presenterProvider.get());
    injectEtradeAnalytics(instance, etradeAnalyticsProvider.get());
  }

  public static void injectPresenter(LoginPinFragment instance, LoginPinPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectEtradeAnalytics(LoginPinFragment instance,
      EtradeAnalytics etradeAnalytics) {
    instance.etradeAnalytics = etradeAnalytics;
  }
}
