package com.zennelio.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.zennelio.R;
import com.zennelio.presenter.LoginPresenter;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.EtradeKeystore;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginContract;
import com.zennelio.view.Screens;
import com.zennelio.view.activity.EtradeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.AndroidKeyStoreProvider;

/**
 * Test help for the storefront and its unlock dialogs: a user signed in on the backend stand-in
 * (as the login screen leaves it), the device's keystore, the storefront started as the app does.
 */
final class Storefront {

    static final String USER = "tienda.norte@example.com";

    private Storefront() {
    }

    /** Signs USER in through LoginPresenter, until it would open the storefront. */
    static SharedPrefsUtils signIn() {
        Screens.startBackend();
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtils prefs = new SharedPrefsUtils(context);
        List<String> calls = new ArrayList<>();
        LoginPresenter presenter = new LoginPresenter(prefs, new EncryptData(), context);
        presenter.setView((LoginContract.View) Proxy.newProxyInstance(LoginContract.View.class.getClassLoader(),
                new Class<?>[] {LoginContract.View.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("getContext") ? context
                            : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        presenter.startLogin(USER, "Cerveza#2024");
        Screens.await("sign-in", () -> calls.contains("navigateToEtrade"));
        return prefs;
    }

    /** The PIN as the create-PIN dialog leaves it: signed with the keystore's key. */
    static void storePin(SharedPrefsUtils prefs, String pin) throws Exception {
        EtradeKeystore keystore = new EtradeKeystore(RuntimeEnvironment.getApplication(), new LogUtil());
        keystore.createKeys();
        prefs.preferencesUserPin(keystore.signData(pin));
        prefs.preferencesHasPin(true);
    }

    /** The device's sensor with one finger enrolled. */
    static ShadowFingerprintManager sensor() {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    static EtradeActivity open(Intent intent) {
        return Robolectric.buildActivity(EtradeActivity.class, intent).setup().get();
    }

    static EtradeFragment shell(EtradeActivity activity) {
        return (EtradeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_etrade);
    }

    static WebView web(EtradeActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /** Waits until the storefront's web view loads a page that contains that text. */
    static String awaitPage(EtradeActivity activity, String text) {
        Screens.await("page with " + text, () -> {
            String url = shadowOf(web(activity)).getLastLoadedUrl();
            return url != null && url.contains(text);
        });
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** Waits until the storefront shows the dialog fragment of that tag (or class, for untagged ones). */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T awaitDialog(EtradeActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        Screens.await(type.getSimpleName(), () -> {
            for (androidx.fragment.app.Fragment f : shell(activity).getChildFragmentManager().getFragments()) {
                Dialog dialog = type.isInstance(f) ? ((DialogFragment) f).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }
}
