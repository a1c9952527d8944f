/*
 * Fills CreatePinFragment's package-private presenter field. injectMembers takes a presenter from
 * the provider on every call and passes it to injectPresenter, which callers can also use directly
 * with an instance they already have.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.CreatePinPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreatePinFragment_MembersInjector
    implements MembersInjector<CreatePinFragment> {
  private final Provider<CreatePinPresenter> presenterProvider;

  public CreatePinFragment_MembersInjector(Provider<CreatePinPresenter> presenterProvider) {

    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CreatePinFragment> create(
      Provider<CreatePinPresenter> presenterProvider) {

    return new CreatePinFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CreatePinFragment instance) {

    // A fresh provider lookup happens on every injection; whether it returns a new or shared
    // presenter depends on its binding.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(CreatePinFragment instance, CreatePinPresenter presenter) {

    instance.presenter = presenter;
  }
}
