/*
 * Sets the field-injected LogUtil on an existing CreatePinPresenter. injectMembers takes one from
 * the provider and hands it to injectLog, which CreatePinPresenter_Factory.get also calls directly
 * right after construction.
 */
package com.zennelio.presenter;

import com.zennelio.utils.LogUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreatePinPresenter_MembersInjector implements MembersInjector<CreatePinPresenter> {
  private final Provider<LogUtil> logProvider;

  public CreatePinPresenter_MembersInjector(Provider<LogUtil> logProvider) {
    this.logProvider = logProvider;
  }

  public static MembersInjector<CreatePinPresenter> create(Provider<LogUtil> logProvider) {
    return new CreatePinPresenter_MembersInjector(logProvider);
  }

  @Override
  public void injectMembers(CreatePinPresenter instance) {
    injectLog(instance, logProvider.get());
  }

  public static void injectLog(CreatePinPresenter instance, LogUtil log) {
    instance.log = log;
  }
}
