/*
 * Sets the presenter and log fields of a WebViewFragment from Dagger providers. injectMembers asks
 * each provider for a value on every call and passes it to the static setters, which can also be
 * called directly.
 */
package com.zennelio.view.fragment;

import com.zennelio.presenter.WebViewPresenter;
import com.zennelio.utils.LogUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewFragment_MembersInjector implements MembersInjector<WebViewFragment> {
  private final Provider<WebViewPresenter> presenterProvider;

  private final Provider<LogUtil> logProvider;

  public WebViewFragment_MembersInjector(Provider<WebViewPresenter> presenterProvider,
      Provider<LogUtil> logProvider) {
    this.presenterProvider = presenterProvider;
    this.logProvider = logProvider;
  }

  public static MembersInjector<WebViewFragment> create(
      Provider<WebViewPresenter> presenterProvider, Provider<LogUtil> logProvider) {
    return new WebViewFragment_MembersInjector(presenterProvider, logProvider);
  }

  /**
   * The presenter is assigned before the log. Both fields are written directly, so they cannot be
   * private.
   */
  @Override
  public void injectMembers(WebViewFragment instance) {
    injectPresenter(instance, presenterProvider.get());
    injectLog(instance, logProvider.get());
  }

  public static void injectPresenter(WebViewFragment instance, WebViewPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectLog(WebViewFragment instance, LogUtil log) {
    instance.log = log;
  }
}
