/*
 * Sets the fingerprint manager field on a FingerprintPresenter that already exists, rather than
 * building one. injectMembers takes a value from the provider on each call and passes it to the
 * static injectFingerprintManager. That static method can also be called directly with a ready
 * manager, and it writes the field with no checks, so a null is stored as is.
 */
package com.zennelio.presenter;

import com.zennelio.data.local.EtradeFingerprintManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FingerprintPresenter_MembersInjector
    implements MembersInjector<FingerprintPresenter> {
  private final Provider<EtradeFingerprintManager> fingerprintManagerProvider;

  public FingerprintPresenter_MembersInjector(
      Provider<EtradeFingerprintManager> fingerprintManagerProvider) {
    this.fingerprintManagerProvider = fingerprintManagerProvider;
  }

  public static MembersInjector<FingerprintPresenter> create(
      Provider<EtradeFingerprintManager> fingerprintManagerProvider) {
    return new FingerprintPresenter_MembersInjector(fingerprintManagerProvider);
  }

  @Override
  public void injectMembers(FingerprintPresenter instance) {
    injectFingerprintManager(instance, fingerprintManagerProvider.get());
  }

  public static void injectFingerprintManager(FingerprintPresenter instance,
      EtradeFingerprintManager fingerprintManager) {
    instance.fingerprintManager = fingerprintManager;
  }
}
