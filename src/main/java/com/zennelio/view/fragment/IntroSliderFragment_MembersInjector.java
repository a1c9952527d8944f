/*
 * Sets the fragment's package-private presenter field from a Provider, fetching a value on each
 * injectMembers call, while the static injectPresenter lets the field be assigned without a
 * provider.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.IntroSliderPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntroSliderFragment_MembersInjector implements MembersInjector<IntroSliderFragment> {
  private final Provider<IntroSliderPresenter> presenterProvider;

  public IntroSliderFragment_MembersInjector(Provider<IntroSliderPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<IntroSliderFragment> create(
      Provider<IntroSliderPresenter> presenterProvider) {
    return new IntroSliderFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(IntroSliderFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(IntroSliderFragment instance, IntroSliderPresenter presenter) {
    // The direct field assignment is why presenter in the fragment cannot be private.
    instance.presenter = presenter;
  }
}
