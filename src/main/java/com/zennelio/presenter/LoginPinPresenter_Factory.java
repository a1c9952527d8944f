/*
 * Supplies LoginPinPresenter instances to Dagger. It keeps one provider per constructor argument
 * and, on each get, pulls a value from every provider in constructor order and builds a new
 * presenter.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPinPresenter_Factory implements Factory<LoginPinPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EtradeKeystore> etradeKeystoreProvider;

  private final Provider<EncryptData> encryptDataProvider;

  private final Provider<LogUtil> logUtilProvider;

  public LoginPinPresenter_Factory(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<EtradeKeystore> etradeKeystoreProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<LogUtil> logUtilProvider) {
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.etradeKeystoreProvider = etradeKeystoreProvider;
    this.encryptDataProvider = encryptDataProvider;
    this.logUtilProvider = logUtilProvider;
  }

  /**
   * Builds a new presenter on every call; this factory keeps no instance, so any reuse within an
   * activity has to come from outside it.
   */
  @Override
  public LoginPinPresenter get() {
    return newInstance(preferencesProvider.get(), contextProvider.get(), etradeKeystoreProvider.get(), encryptDataProvider.get(), logUtilProvider.get());
  }

  /**
   * Static entry point that only wraps the five providers; nothing is resolved until get is
   * called.
   */
  public static LoginPinPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider,
      Provider<EtradeKeystore> etradeKeystoreProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<LogUtil> logUtilProvider) {
    return new LoginPinPresenter_Factory(preferencesProvider, contextProvider, etradeKeystoreProvider, encryptDataProvider, logUtilProvider);
  }

  /**
   * Builds a presenter directly from already-resolved values without using the providers; get
   * delegates to it.
   */
  public static LoginPinPresenter newInstance(SharedPrefsUtils sharedPrefsUtils, Context context, EtradeKeystore etradeKeystore, EncryptData encryptData, LogUtil logUtil) {
    return new LoginPinPresenter(sharedPrefsUtils, context, etradeKeystore, encryptData, logUtil);
  }
}
