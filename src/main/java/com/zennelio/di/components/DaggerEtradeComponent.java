/*
 * Builds the object graph for the screen fragments listed in its inject methods, from an
 * ActivityModule and an ApplicationComponent. initialize wires the providers in dependency order.
 * Most presenters and utilities are wrapped in DoubleCheck, so one component hands out a single
 * instance of each to every fragment it injects. Each inject call sets the fragment's presenter,
 * and for some fragments a LogUtil or EtradeAnalytics as well. The TAC, intro slider and chat
 * presenters are instead built fresh on every injection, on top of the shared SharedPrefsUtils and
 * EncryptData.
 */
package com.zennelio.di.components;

import android.app.Activity;
import android.content.Context;

import com.zennelio.data.local.EtradeFingerprintManager;
import com.zennelio.data.local.EtradeFingerprintManager_Factory;
import com.zennelio.data.local.EtradePreferences;
import com.zennelio.data.local.EtradePreferences_Factory;
import com.zennelio.di.modules.ActivityModule;
import com.zennelio.di.modules.ActivityModule_ActivityFactory;
import com.zennelio.di.modules.EtradeModule;
import com.zennelio.model.EtradeAnalytics;
import com.zennelio.model.EtradeAnalytics_Factory;
import com.zennelio.presenter.ChatPresenter;
import com.zennelio.presenter.CreatePinPresenter;
import com.zennelio.presenter.CreatePinPresenter_Factory;
import com.zennelio.presenter.EtradePresenter;
import com.zennelio.presenter.EtradePresenter_Factory;
import com.zennelio.presenter.FingerprintPresenter;
import com.zennelio.presenter.FingerprintPresenter_Factory;
import com.zennelio.presenter.HelpPresenter;
import com.zennelio.presenter.HelpPresenter_Factory;
import com.zennelio.presenter.IntroPresenter;
import com.zennelio.presenter.IntroPresenter_Factory;
import com.zennelio.presenter.IntroSliderPresenter;
import com.zennelio.presenter.LegalInfoPresenter;
import com.zennelio.presenter.LegalInfoPresenter_Factory;
import com.zennelio.presenter.LoginPinPresenter;
import com.zennelio.presenter.LoginPinPresenter_Factory;
import com.zennelio.presenter.LoginPresenter;
import com.zennelio.presenter.LoginPresenter_Factory;
import com.zennelio.presenter.SettingsPresenter;
import com.zennelio.presenter.SettingsPresenter_Factory;
import com.zennelio.presenter.TACPresenter;
import com.zennelio.presenter.WebViewPresenter;
import com.zennelio.presenter.WebViewPresenter_Factory;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.EncryptData_Factory;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.EtradeKeystore_Factory;
import com.zennelio.utils.FileUtils;
import com.zennelio.utils.FileUtils_Factory;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.LogUtil_Factory;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.utils.SharedPrefsUtils_Factory;
import com.zennelio.view.fragment.ChatFragment;
import com.zennelio.view.fragment.ChatFragment_MembersInjector;
import com.zennelio.view.fragment.CreatePinFragment;
import com.zennelio.view.fragment.CreatePinFragment_MembersInjector;
import com.zennelio.view.fragment.EtradeFragment;
import com.zennelio.view.fragment.EtradeFragment_MembersInjector;
import com.zennelio.view.fragment.FingerprintFragment;
import com.zennelio.view.fragment.FingerprintFragment_MembersInjector;
import com.zennelio.view.fragment.HelpFragment;
import com.zennelio.view.fragment.HelpFragment_MembersInjector;
import com.zennelio.view.fragment.IntroFragment;
import com.zennelio.view.fragment.IntroFragment_MembersInjector;
import com.zennelio.view.fragment.IntroSliderFragment;
import com.zennelio.view.fragment.IntroSliderFragment_MembersInjector;
import com.zennelio.view.fragment.LegalInfoFragment;
import com.zennelio.view.fragment.LegalInfoFragment_MembersInjector;
import com.zennelio.view.fragment.LoginFragment;
import com.zennelio.view.fragment.LoginFragment_MembersInjector;
import com.zennelio.view.fragment.LoginPinFragment;
import com.zennelio.view.fragment.LoginPinFragment_MembersInjector;
import com.zennelio.view.fragment.SettingsFragment;
import com.zennelio.view.fragment.SettingsFragment_MembersInjector;
import com.zennelio.view.fragment.TACFragment;
import com.zennelio.view.fragment.TACFragment_MembersInjector;
import com.zennelio.view.fragment.WebViewFragment;
import com.zennelio.view.fragment.WebViewFragment_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerEtradeComponent implements EtradeComponent {
  /**
   * initialize assigns every provider field below exactly once, and none of them change
   * afterwards.
   */
  private Provider<Activity> activityProvider;
  private Provider<Context> contextProvider;
  private Provider<CreatePinPresenter> createPinPresenterProvider;
  private Provider<EncryptData> encryptDataProvider;
  private Provider<EtradeAnalytics> etradeAnalyticsProvider;
  private Provider<EtradeFingerprintManager> etradeFingerprintManagerProvider;
  private Provider<EtradeKeystore> etradeKeystoreProvider;
  private Provider<EtradePreferences> etradePreferencesProvider;
  private Provider<EtradePresenter> etradePresenterProvider;
  private Provider<FileUtils> fileUtilsProvider;
  private Provider<FingerprintPresenter> fingerprintPresenterProvider;
  private Provider<HelpPresenter> helpPresenterProvider;
  private Provider<IntroPresenter> introPresenterProvider;
  private Provider<LegalInfoPresenter> legalInfoPresenterProvider;
  private Provider<LogUtil> logUtilProvider;
  private Provider<LoginPinPresenter> loginPinPresenterProvider;
  private Provider<LoginPresenter> loginPresenterProvider;
  private Provider<SettingsPresenter> settingsPresenterProvider;
  private Provider<SharedPrefsUtils> sharedPrefsUtilsProvider;
  private Provider<WebViewPresenter> webViewPresenterProvider;

  private DaggerEtradeComponent(ActivityModule activityModule, ApplicationComponent applicationComponent) {
    initialize(activityModule, applicationComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call receives the current value of the provider fields it
   * depends on, so moving a line above the assignment of a field it uses would hand that factory a
   * null provider.
   */
  private void initialize(ActivityModule activityModule, ApplicationComponent applicationComponent) {
    // Cached, so activity() and WebViewPresenter always see the same Activity for this component.
    this.activityProvider =
        DoubleCheck.provider(ActivityModule_ActivityFactory.create(activityModule));
    // Not wrapped in DoubleCheck. Each get() asks the ApplicationComponent for its Context again,
    // and any caching depends on that component.
    this.contextProvider = new ApplicationComponentContextProvider(applicationComponent);
    // EtradePreferences needs the Context, and SharedPrefsUtils needs EtradePreferences, so these
    // three lines must stay in this order.
    this.etradePreferencesProvider =
        DoubleCheck.provider(EtradePreferences_Factory.create(contextProvider));
    this.sharedPrefsUtilsProvider =
        DoubleCheck.provider(SharedPrefsUtils_Factory.create(etradePreferencesProvider));
    // Has no dependencies. The one cached LogUtil is shared by EncryptData, FileUtils,
    // EtradeKeystore, several presenters, and the log field of the Help, WebView, LegalInfo and
    // Etrade fragments.
    this.logUtilProvider = DoubleCheck.provider(LogUtil_Factory.create());
    this.encryptDataProvider =
        DoubleCheck.provider(EncryptData_Factory.create(logUtilProvider));
    // Because this is cached, two IntroFragments injected by the same component receive the same
    // IntroPresenter and share any state it keeps. The same holds for every DoubleCheck presenter
    // below.
    this.introPresenterProvider =
        DoubleCheck.provider(
            IntroPresenter_Factory.create(
                sharedPrefsUtilsProvider, contextProvider, logUtilProvider, encryptDataProvider));
    this.helpPresenterProvider =
        DoubleCheck.provider(
            HelpPresenter_Factory.create(sharedPrefsUtilsProvider, contextProvider));
    this.fileUtilsProvider = DoubleCheck.provider(FileUtils_Factory.create(logUtilProvider));
    this.legalInfoPresenterProvider =
        DoubleCheck.provider(LegalInfoPresenter_Factory.create(fileUtilsProvider));
    this.loginPresenterProvider =
        DoubleCheck.provider(
            LoginPresenter_Factory.create(
                sharedPrefsUtilsProvider, encryptDataProvider, contextProvider));
    // Created here so that both SettingsPresenter and the LoginPinFragment injection receive the
    // same analytics instance.
    this.etradeAnalyticsProvider =
        DoubleCheck.provider(EtradeAnalytics_Factory.create(contextProvider));
    this.settingsPresenterProvider =
        DoubleCheck.provider(
            SettingsPresenter_Factory.create(
                sharedPrefsUtilsProvider, contextProvider, encryptDataProvider, etradeAnalyticsProvider));
    this.etradePresenterProvider =
        DoubleCheck.provider(
            EtradePresenter_Factory.create(
                sharedPrefsUtilsProvider, contextProvider, encryptDataProvider, logUtilProvider));
    // A single EtradeKeystore serves both the create-PIN and login-PIN presenters, so whatever one
    // stores through it is visible to the other.
    this.etradeKeystoreProvider =
        DoubleCheck.provider(EtradeKeystore_Factory.create(contextProvider, logUtilProvider));
    this.createPinPresenterProvider =
        DoubleCheck.provider(
            CreatePinPresenter_Factory.create(
                sharedPrefsUtilsProvider,
                contextProvider,
                etradeKeystoreProvider,
                encryptDataProvider,
                logUtilProvider));
    this.loginPinPresenterProvider =
        DoubleCheck.provider(
            LoginPinPresenter_Factory.create(
                sharedPrefsUtilsProvider,
                contextProvider,
                etradeKeystoreProvider,
                encryptDataProvider,
                logUtilProvider));
    this.etradeFingerprintManagerProvider =
        DoubleCheck.provider(EtradeFingerprintManager_Factory.create(contextProvider));
    this.fingerprintPresenterProvider =
        DoubleCheck.provider(
            FingerprintPresenter_Factory.create(
                sharedPrefsUtilsProvider, etradeFingerprintManagerProvider));
    // The only presenter built from activityProvider, so it holds the Activity passed in through
    // the ActivityModule.
    this.webViewPresenterProvider =
        DoubleCheck.provider(
            WebViewPresenter_Factory.create(
                activityProvider,
                contextProvider,
                logUtilProvider,
                encryptDataProvider,
                sharedPrefsUtilsProvider));
  }

  @Override
  public Activity activity() {
    return activityProvider.get();
  }

  /**
   * Each public inject forwards to a private helper that sets the fragment's members and returns
   * the fragment. Here the returned value is discarded.
   */
  @Override
  public void inject(HelpFragment helpFragment) {
    injectHelpFragment(helpFragment);
  }

  @Override
  public void inject(WebViewFragment webViewFragment) {
    injectWebViewFragment(webViewFragment);
  }

  @Override
  public void inject(LegalInfoFragment legalInfoFragment) {
    injectLegalInfoFragment(legalInfoFragment);
  }

  @Override
  public void inject(IntroFragment introFragment) {
    injectIntroFragment(introFragment);
  }

  @Override
  public void inject(LoginFragment loginFragment) {
    injectLoginFragment(loginFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @Override
  public void inject(EtradeFragment etradeFragment) {
    injectEtradeFragment(etradeFragment);
  }

  @Override
  public void inject(TACFragment tACFragment) {
    injectTACFragment(tACFragment);
  }

  @Override
  public void inject(CreatePinFragment createPinFragment) {
    injectCreatePinFragment(createPinFragment);
  }

  @Override
  public void inject(LoginPinFragment loginPinFragment) {
    injectLoginPinFragment(loginPinFragment);
  }

  @Override
  public void inject(FingerprintFragment fingerprintFragment) {
    injectFingerprintFragment(fingerprintFragment);
  }

  @Override
  public void inject(IntroSliderFragment introSliderFragment) {
    injectIntroSliderFragment(introSliderFragment);
  }

  @Override
  public void inject(ChatFragment chatFragment) {
    injectChatFragment(chatFragment);
  }

  /**
   * Both values come from cached providers, so every HelpFragment injected by this component gets
   * the same presenter and the same log.
   */
  private HelpFragment injectHelpFragment(HelpFragment instance) {
    HelpFragment_MembersInjector.injectPresenter(instance, helpPresenterProvider.get());
    HelpFragment_MembersInjector.injectLog(instance, logUtilProvider.get());
    return instance;
  }

  private WebViewFragment injectWebViewFragment(WebViewFragment instance) {
    WebViewFragment_MembersInjector.injectPresenter(instance, webViewPresenterProvider.get());
    WebViewFragment_MembersInjector.injectLog(instance, logUtilProvider.get());
    return instance;
  }

  private LegalInfoFragment injectLegalInfoFragment(LegalInfoFragment instance) {
    LegalInfoFragment_MembersInjector.injectPresenter(
        instance, legalInfoPresenterProvider.get());
    LegalInfoFragment_MembersInjector.injectLog(instance, logUtilProvider.get());
    return instance;
  }

  /**
   * IntroFragment receives only its presenter, with no log.
   */
  private IntroFragment injectIntroFragment(IntroFragment instance) {
    IntroFragment_MembersInjector.injectPresenter(instance, introPresenterProvider.get());
    return instance;
  }

  private LoginFragment injectLoginFragment(LoginFragment instance) {
    LoginFragment_MembersInjector.injectPresenter(instance, loginPresenterProvider.get());
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectPresenter(instance, settingsPresenterProvider.get());
    return instance;
  }

  private EtradeFragment injectEtradeFragment(EtradeFragment instance) {
    EtradeFragment_MembersInjector.injectPresenter(instance, etradePresenterProvider.get());
    EtradeFragment_MembersInjector.injectLog(instance, logUtilProvider.get());
    return instance;
  }

  private TACFragment injectTACFragment(TACFragment instance) {
    // Unlike most fragments, this one gets a new TACPresenter on every injection, because no
    // provider field exists for it.
    TACFragment_MembersInjector.injectPresenter(instance, getTACPresenter());
    return instance;
  }

  private CreatePinFragment injectCreatePinFragment(CreatePinFragment instance) {
    CreatePinFragment_MembersInjector.injectPresenter(
        instance, createPinPresenterProvider.get());
    return instance;
  }

  private LoginPinFragment injectLoginPinFragment(LoginPinFragment instance) {
    LoginPinFragment_MembersInjector.injectPresenter(instance, loginPinPresenterProvider.get());
    // Passes the same EtradeAnalytics object that SettingsPresenter was built with.
    LoginPinFragment_MembersInjector.injectEtradeAnalytics(
        instance, etradeAnalyticsProvider.get());
    return instance;
  }

  private FingerprintFragment injectFingerprintFragment(FingerprintFragment instance) {
    FingerprintFragment_MembersInjector.injectPresenter(
        instance, fingerprintPresenterProvider.get());
    return instance;
  }

  private IntroSliderFragment injectIntroSliderFragment(IntroSliderFragment instance) {
    IntroSliderFragment_MembersInjector.injectPresenter(instance, getIntroSliderPresenter());
    return instance;
  }

  /**
   * Called once per TACFragment injection. Each call makes a distinct presenter, but all of them
   * share the component's single SharedPrefsUtils and EncryptData.
   */
  private TACPresenter getTACPresenter() {
    return new TACPresenter(
        sharedPrefsUtilsProvider.get(), encryptDataProvider.get());
  }

  /**
   * Same pattern as getTACPresenter: one new IntroSliderPresenter per injection, built on the
   * shared preferences and encryption helpers.
   */
  private IntroSliderPresenter getIntroSliderPresenter() {
    return new IntroSliderPresenter(
        sharedPrefsUtilsProvider.get(), encryptDataProvider.get());
  }

  private ChatFragment injectChatFragment(ChatFragment instance) {
    ChatFragment_MembersInjector.injectPresenter(instance, getChatPresenter());
    return instance;
  }

  /**
   * Builds a new ChatPresenter on every call, so two ChatFragments never share a presenter, though
   * they do share SharedPrefsUtils and EncryptData.
   */
  private ChatPresenter getChatPresenter() {
    return new ChatPresenter(
        sharedPrefsUtilsProvider.get(), encryptDataProvider.get());
  }

  /**
   * activityModule() and applicationComponent() must both be called before build(). etradeModule()
   * is optional and changes nothing in the component.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component.
     */
    @Deprecated
    public Builder etradeModule(EtradeModule etradeModule) {
      // The value is discarded after the check, but passing null still throws
      // NullPointerException.
      Preconditions.checkNotNull(etradeModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * Throws IllegalStateException when either required part is missing. After that, initialize
     * never sees a null module or application component.
     */
    public EtradeComponent build() {
      Preconditions.checkBuilderRequirement(activityModule, ActivityModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerEtradeComponent(activityModule, applicationComponent);
    }
  }

  /**
   * Adapts the ApplicationComponent's context() method into a Provider, so that factories can take
   * the Context as a dependency like any other provider.
   */
  private static class ApplicationComponentContextProvider implements Provider<Context> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentContextProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Context get() {
      // Asks the application component on every call and stores nothing. A null Context fails here
      // with a NullPointerException carrying this message, instead of failing later inside a
      // presenter.
      return Preconditions.checkNotNull(
          applicationComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
