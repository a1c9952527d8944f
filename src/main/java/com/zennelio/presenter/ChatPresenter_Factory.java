/*
 * Builds ChatPresenter instances for Dagger. get draws a SharedPrefsUtils and an EncryptData from
 * the providers and passes them to the constructor. create wraps the two providers, and
 * newInstance builds a presenter from values already in hand.
 */
package com.zennelio.presenter;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatPresenter_Factory implements Factory<ChatPresenter> {
  private final Provider<SharedPrefsUtils> preferencesProvider;

  private final Provider<EncryptData> encryptDataProvider;

  public ChatPresenter_Factory(Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider) {
    this.preferencesProvider = preferencesProvider;
    this.encryptDataProvider = encryptDataProvider;
  }

  @Override
  public ChatPresenter get() {
    // Each get asks both providers again, so whether instances are shared depends on how the
    // providers are scoped.
    return newInstance(preferencesProvider.get(), encryptDataProvider.get());
  }

  public static ChatPresenter_Factory create(
      Provider<SharedPrefsUtils> preferencesProvider,
      Provider<EncryptData> encryptDataProvider) {
    return new ChatPresenter_Factory(preferencesProvider, encryptDataProvider);
  }

  public static ChatPresenter newInstance(SharedPrefsUtils preferences,
      EncryptData encryptData) {
    return new ChatPresenter(preferences, encryptData);
  }
}
