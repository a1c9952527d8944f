/*
 * Builds EtradePresenter instances. get constructs one from the preferences, context and
 * encryption providers, then sets its log field through EtradePresenter_MembersInjector. create
 * wraps the four providers, and newInstance constructs a presenter from values in hand without
 * setting log.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EtradePresenter_Factory implements Factory<EtradePresenter> {
  private final Provider<SharedPrefsUtils> prefsUtilsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EncryptData> encryptDataProvider;

  private final Provider<LogUtil> logProvider;

  public EtradePresenter_Factory(Provider<SharedPrefsUtils> prefsUtilsProvider,
      Provider<Context> contextProvider, Provider<EncryptData> encryptDataProvider,
      Provider<LogUtil> logProvider) {
    this.prefsUtilsProvider = prefsUtilsProvider;
    this.contextProvider = contextProvider;
    this.encryptDataProvider = encryptDataProvider;
    this.logProvider = logProvider;
  }

  @Override
  public EtradePresenter get() {
    EtradePresenter instance =
        newInstance(prefsUtilsProvider.get(), contextProvider.get(), encryptDataProvider.get());
    // log is assigned only after the constructor returns, so it is null while the constructor
    // runs.
    EtradePresenter_MembersInjector.injectLog(instance, logProvider.get());
    return instance;
  }

  public static EtradePresenter_Factory create(Provider<SharedPrefsUtils> prefsUtilsProvider,
      Provider<Context> contextProvider, Provider<EncryptData> encryptDataProvider,
      Provider<LogUtil> logProvider) {
    return new EtradePresenter_Factory(prefsUtilsProvider, contextProvider, encryptDataProvider, logProvider);
  }

  /**
   * newInstance leaves log unset, so the caller supplies it, for example through
   * EtradePresenter_MembersInjector.injectLog.
   */
  public static EtradePresenter newInstance(SharedPrefsUtils preferences, Context context,
      EncryptData encryptData) {
    return new EtradePresenter(preferences, context, encryptData);
  }
}
