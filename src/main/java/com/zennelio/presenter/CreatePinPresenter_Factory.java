/*
 * Builds CreatePinPresenter for Dagger in two steps. get draws the preferences, context, keystore
 * and encryption helpers from providers, constructs the presenter, then sets its log field through
 * CreatePinPresenter_MembersInjector. create wraps the five providers, and newInstance builds a
 * presenter from values in hand but leaves log unset.
 */
package com.zennelio.presenter;

import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreatePinPresenter_Factory implements Factory<CreatePinPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EtradeKeystore> etradeKeystoreProvider;

  private final Provider<EncryptData> encryptDataProvider;

  private final Provider<LogUtil> logProvider;

  public CreatePinPresenter_Factory(Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider, Provider<EtradeKeystore> etradeKeystoreProvider,
      Provider<EncryptData> encryptDataProvider, Provider<LogUtil> logProvider) {
    this.preferencesProvider = preferencesProvider;
    this.contextProvider = contextProvider;
    this.etradeKeystoreProvider = etradeKeystoreProvider;
    this.encryptDataProvider = encryptDataProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CreatePinPresenter get() {
    CreatePinPresenter instance =
        newInstance(preferencesProvider.get(), contextProvider.get(), etradeKeystoreProvider.get(), encryptDataProvider.get());
    // log is set only after the constructor has run, so code reached from the constructor, such as
    // setKeys, sees a null log.
    CreatePinPresenter_MembersInjector.injectLog(instance, logProvider.get());
    return instance;
  }

  public static CreatePinPresenter_Factory create(Provider<SharedPrefsUtils> preferencesProvider,
      Provider<Context> contextProvider, Provider<EtradeKeystore> etradeKeystoreProvider,
      Provider<EncryptData> encryptDataProvider, Provider<LogUtil> logProvider) {
    return new CreatePinPresenter_Factory(preferencesProvider, contextProvider, etradeKeystoreProvider,
        encryptDataProvider, logProvider);
  }

  /**
   * A presenter from newInstance alone has a null log. Its owner must call injectLog before any
   * method that logs an exception, for example storePin on a signing failure.
   */
  public static CreatePinPresenter newInstance(SharedPrefsUtils preferences, Context context,
      EtradeKeystore etradeKeystore, EncryptData encryptData) {
    return new CreatePinPresenter(preferences, context, etradeKeystore, encryptData);
  }
}
