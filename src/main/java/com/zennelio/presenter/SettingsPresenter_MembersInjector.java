/*
 * Fills the package-visible etradeAnalytics field of a SettingsPresenter, either from its provider
 * through injectMembers or directly through the static injectEtradeAnalytics, which
 * SettingsPresenter_Factory calls after construction.
 */
package com.zennelio.presenter;

import com.zennelio.model.EtradeAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsPresenter_MembersInjector
    implements MembersInjector<SettingsPresenter> {
  private final Provider<EtradeAnalytics> etradeAnalyticsProvider;

  public SettingsPresenter_MembersInjector(
      Provider<EtradeAnalytics> etradeAnalyticsProvider) {
    this.etradeAnalyticsProvider = etradeAnalyticsProvider;
  }

  public static MembersInjector<SettingsPresenter> create(
      Provider<EtradeAnalytics> etradeAnalyticsProvider) {
    return new SettingsPresenter_MembersInjector(etradeAnalyticsProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    injectEtradeAnalytics(instance, etradeAnalyticsProvider.get());
  }

  public static void injectEtradeAnalytics(
      SettingsPresenter instance, EtradeAnalytics etradeAnalytics) {
    // A direct field write, possible because the field is package-private and this class shares
    // its package.
    instance.etradeAnalytics = etradeAnalytics;
  }
}
