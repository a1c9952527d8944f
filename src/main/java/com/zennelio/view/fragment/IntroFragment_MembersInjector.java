/*
 * Dagger members injector for IntroFragment. injectMembers takes a presenter from the provider on
 * every call and hands it to injectPresenter, which writes the package-private presenter field
 * directly and so must sit in the same package.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.IntroPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntroFragment_MembersInjector implements MembersInjector<IntroFragment> {
  private final Provider<IntroPresenter> presenterProvider;

  public IntroFragment_MembersInjector(Provider<IntroPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntroFragment> create(
      Provider<IntroPresenter> presenterProvider) {
    return new IntroFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntroFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntroFragment instance, IntroPresenter presenter) {
    instance.presenter = presenter;
  }
}
