/*
 * Sets the field-injected LogUtil on an existing EtradePresenter. injectMembers takes one from the
 * provider and hands it to injectLog, which EtradePresenter_Factory.get also calls directly right
 * after construction.
 */
package com.zennelio.presenter;

import com.zennelio.utils.LogUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EtradePresenter_MembersInjector implements MembersInjector<EtradePresenter> {
  private final Provider<LogUtil> logProvider;

  public EtradePresenter_MembersInjector(Provider<LogUtil> logProvider) {
    this.logProvider = logProvider;
  }

  public static MembersInjector<EtradePresenter> create(Provider<LogUtil> logProvider) {
    return new EtradePresenter_MembersInjector(logProvider);
  }

  @Override
  public void injectMembers(EtradePresenter instance) {
    injectLog(instance, logProvider.get());
  }

  public static void injectLog(EtradePresenter instance, LogUtil log) {
    instance.log = log;
  }
}
