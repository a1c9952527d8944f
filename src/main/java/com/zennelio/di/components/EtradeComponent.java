/*
 * Declares the per-activity Dagger component that injects the login, PIN, fingerprint, settings,
 * intro, chat, help, legal, terms and web-view fragments. It takes bindings from ActivityModule
 * and EtradeModule and reads what ApplicationComponent exposes, so an ApplicationComponent must
 * exist before this component can be built.
 */
package com.zennelio.di.components;

import com.zennelio.di.PerActivity;
import com.zennelio.di.modules.ActivityModule;
import com.zennelio.di.modules.EtradeModule;
import com.zennelio.view.fragment.ChatFragment;
import com.zennelio.view.fragment.CreatePinFragment;
import com.zennelio.view.fragment.EtradeFragment;
import com.zennelio.view.fragment.FingerprintFragment;
import com.zennelio.view.fragment.HelpFragment;
import com.zennelio.view.fragment.IntroFragment;
import com.zennelio.view.fragment.IntroSliderFragment;
import com.zennelio.view.fragment.LegalInfoFragment;
import com.zennelio.view.fragment.LoginFragment;
import com.zennelio.view.fragment.LoginPinFragment;
import com.zennelio.view.fragment.SettingsFragment;
import com.zennelio.view.fragment.TACFragment;
import com.zennelio.view.fragment.WebViewFragment;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, EtradeModule.class})
public interface EtradeComponent extends ActivityComponent {
    // Each inject overload fills the @Inject members of the given fragment; a fragment must call
    // it before touching its injected fields.
    void inject(LoginFragment loginFragment);
    void inject(TACFragment tacFragment);
    void inject(LegalInfoFragment legalInfoFragment);
    void inject(HelpFragment helpFragment);
    void inject(ChatFragment chatFragment);
    void inject(EtradeFragment etradeFragment);
    void inject(CreatePinFragment createPinFragment);
    void inject(LoginPinFragment loginPinFragment);
    void inject(WebViewFragment webViewFragment);
    void inject(FingerprintFragment fingerprintFragment);
    void inject(SettingsFragment settingsFragment);
    void inject(IntroFragment introFragment);
    void inject(IntroSliderFragment introSliderFragment);

}
