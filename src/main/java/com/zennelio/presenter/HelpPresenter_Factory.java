/*
 * Dagger factory that builds HelpPresenter instances. get() takes a fresh value from each provider
 * on every call, so whether the preferences and context are shared depends on how those providers
 * are bound. create only wraps the two providers without calling them, and newInstance builds a
 * presenter straight from given values.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpPresenter_Factory implements Factory<HelpPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<Context> contextProvider;

  public HelpPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider) {
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HelpPresenter get() {
    return new HelpPresenter(preferencesProvider.get(), contextProvider.get());
  }

  public static HelpPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider) {
    return new HelpPresenter_Factory(preferencesProvider, contextProvider);
  }

  /** Proxies {@link HelpPresenter#HelpPresenter(SharedPrefsUtils, Context)}. */
  public static HelpPresenter newInstance(
      SharedPrefsUtils preferences, Context context) {
    return new HelpPresenter(preferences, context);
  }
}
