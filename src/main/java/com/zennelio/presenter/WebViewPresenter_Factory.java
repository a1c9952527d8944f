/*
 * Builds WebViewPresenter instances for Dagger from five providers. create stores the providers.
 * Each get call asks every provider for a value and passes the values to newInstance in the order
 * activity, context, log, encryption helper, preferences. newInstance then calls the presenter
 * constructor. Nothing is cached, so every get yields a new presenter.
 */
package com.zennelio.presenter;

import android.app.Activity;
import android.content.Context;

import com.zennelio.utils.EncryptData;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebViewPresenter_Factory implements Factory<WebViewPresenter> {
  /**
   * Providers are held instead of their values, so each dependency is resolved when get runs
   * rather than when the factory is built.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<Context> contextProvider;

  private final Provider<LogUtil> logUtilProvider;

  private final Provider<EncryptData> encryptDataProvider;

  private final Provider<SharedPrefsUtils> preferencesProvider;

  public WebViewPresenter_Factory(Provider<Activity> activityProvider,
      Provider<Context> contextProvider, Provider<LogUtil> logUtilProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<SharedPrefsUtils> preferencesProvider) {
    this.activityProvider = activityProvider;
    this.contextProvider = contextProvider;
    this.logUtilProvider = logUtilProvider;
    this.encryptDataProvider = encryptDataProvider;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public WebViewPresenter get() {
    // Every call resolves all five providers anew, so the presenter receives whatever each
    // provider returns at that moment.
    return newInstance(activityProvider.get(), contextProvider.get(), logUtilProvider.get(), encryptDataProvider.get(), preferencesProvider.get());
  }

  public static WebViewPresenter_Factory create(Provider<Activity> activityProvider,
      Provider<Context> contextProvider, Provider<LogUtil> logUtilProvider,
      Provider<EncryptData> encryptDataProvider,
      Provider<SharedPrefsUtils> preferencesProvider) {
    return new WebViewPresenter_Factory(activityProvider, contextProvider, logUtilProvider, encryptDataProvider, preferencesProvider);
  }

  /**
   * Calls the constructor directly and skips the providers, for callers that already hold all five
   * dependencies.
   */
  public static WebViewPresenter newInstance(Activity activity, Context context, LogUtil log,
      EncryptData encryptData, SharedPrefsUtils preferences) {
    return new WebViewPresenter(activity, context, log, encryptData, preferences);
  }
}
