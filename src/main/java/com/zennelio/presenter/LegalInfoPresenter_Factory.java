/*
 * Dagger factory for LegalInfoPresenter with one provider for its file helper. get() builds a new
 * presenter from a fresh provider value on each call. create only stores the provider, and
 * newInstance builds a presenter from a given helper without any provider.
 */
package com.zennelio.presenter;

import com.zennelio.utils.FileUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegalInfoPresenter_Factory implements Factory<LegalInfoPresenter> {
  private final Provider<FileUtils> fileUtilsProvider;

  public LegalInfoPresenter_Factory(Provider<FileUtils> fileUtilsProvider) {
    this.fileUtilsProvider = fileUtilsProvider;
  }

  @Override
  public LegalInfoPresenter get() {
    return new LegalInfoPresenter(fileUtilsProvider.get());
  }

  public static LegalInfoPresenter_Factory create(Provider<FileUtils> fileUtilsProvider) {
    return new LegalInfoPresenter_Factory(fileUtilsProvider);
  }

  /** Proxies {@link LegalInfoPresenter#LegalInfoPresenter(FileUtils)}. */
  public static LegalInfoPresenter newInstance(FileUtils fileUtils) {
    return new LegalInfoPresenter(fileUtils);
  }
}
