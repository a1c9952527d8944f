/*
 * Dagger factory for IntroPresenter, holding one provider for each of its four constructor
 * arguments. get() asks every provider for a value on each call and passes the values in
 * constructor order: preferences, context, log, then encryption helper. create wraps the providers
 * without calling them. newInstance skips the providers and uses the values it is given.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntroPresenter_Factory implements Factory<IntroPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<LogUtil> logUtilProvider;

  private final Provider<EncryptData> encryptDataProvider;

  public IntroPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<LogUtil> logUtilProvider,
      Provider<EncryptData> encryptDataProvider) {
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.logUtilProvider = logUtilProvider;
    this.encryptDataProvider = encryptDataProvider;
  }

  @Override
  public IntroPresenter get() {
    // The argument order must match the IntroPresenter constructor, and the providers are called
    // left to right once per get().
    return new IntroPresenter(
        preferencesProvider.get(), contextProvider.get(), logUtilProvider.get(), encryptDataProvider.get());
  }

  public static IntroPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<LogUtil> logUtilProvider,
      Provider<EncryptData> encryptDataProvider) {
    return new IntroPresenter_Factory(
        preferencesProvider, contextProvider, logUtilProvider, encryptDataProvider);
  }

  /** Proxies {@link IntroPresenter#IntroPresenter(SharedPrefsUtils, Context, LogUtil, EncryptData)}. */
  public static IntroPresenter newInstance(
      SharedPrefsUtils preferences,
      Context context,
      LogUtil log,
      EncryptData encryptData) {
    return new IntroPresenter(preferences, context, log, encryptData);
  }
}
