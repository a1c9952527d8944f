/*
 * A dependency-injection factory for SettingsPresenter. get() passes the preferences, context and
 * encryption helper to the constructor, then sets the analytics field through
 * SettingsPresenter_MembersInjector, because that dependency is field-injected, not a constructor
 * argument. Each get() resolves every provider again and returns a new presenter.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.model.EtradeAnalytics;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
  /**
   * Providers are stored unresolved and queried on every get() call.
   */
  private final Provider<SharedPrefsUtils> prefsUtilsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EncryptData> encryptDataProvider;

  private final Provider<EtradeAnalytics> etradeAnalyticsProvider;

  public SettingsPresenter_Factory(
      Provider<SharedPrefsUtils> prefsUtilsProvider, Provider<Context> contextProvider,
      Provider<EncryptData> encryptDataProvider, Provider<EtradeAnalytics> etradeAnalyticsProvider) {
    this.prefsUtilsProvider = prefsUtilsProvider;
    this.contextProvider = contextProvider;
    this.encryptDataProvider = encryptDataProvider;
    this.etradeAnalyticsProvider = etradeAnalyticsProvider;
  }

  /**
   * Constructs first and injects the analytics field second, so etradeAnalytics is null while the
   * constructor runs.
   */
  @Override
  public SettingsPresenter get() {
    SettingsPresenter instance = newInstance(
        prefsUtilsProvider.get(), contextProvider.get(), encryptDataProvider.get());
    SettingsPresenter_MembersInjector.injectEtradeAnalytics(
        instance, etradeAnalyticsProvider.get());
    return instance;
  }

  /**
   * A static entry point that only wraps the four providers; nothing is resolved until get().
   */
  public static SettingsPresenter_Factory create(
      Provider<SharedPrefsUtils> prefsUtilsProvider,
      Provider<Context> contextProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<EtradeAnalytics> etradeAnalyticsProvider) {
    return new SettingsPresenter_Factory(prefsUtilsProvider, contextProvider, encryptDataProvider,
        etradeAnalyticsProvider);
  }

  /**
   * Builds the presenter with its constructor arguments only; the caller must still set
   * etradeAnalytics before any method that logs events.
   */
  public static SettingsPresenter newInstance(
      SharedPrefsUtils preferences, Context context, EncryptData encryptData) {
    return new SettingsPresenter(preferences, context, encryptData);
  }
}
