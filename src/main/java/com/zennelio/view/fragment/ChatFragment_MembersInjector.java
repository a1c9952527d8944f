/*
 * Fills ChatFragment's package-private presenter field. injectMembers takes a presenter from the
 * provider on every call and assigns it through injectPresenter, which callers can also use
 * directly with an instance they already have.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.ChatPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<ChatPresenter> presenterProvider;

  public ChatFragment_MembersInjector(Provider<ChatPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChatFragment> create(Provider<ChatPresenter> presenterProvider) {
    return new ChatFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {
    // Whether this presenter is new or shared depends on how the provider is bound.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ChatFragment instance, ChatPresenter presenter) {
    instance.presenter = presenter;
  }
}
