/*
 * Full-screen dialog that shows terms and conditions in a WebView, with accept and cancel buttons.
 * Accepting goes to the injected presenter, which calls back onNavigateToWebview,
 * onNavigateToIntro, showResetPasswordPage, showLoading or onError. The fromLogin flag is read
 * from arguments in onCreateView and picks destinations. From login, the dialog starts activities
 * and finishes the host; otherwise it reports to the parent fragment through EtradeContract.View.
 * The web client intercepts some URLs to navigate natively. It also loads the terms page a second
 * time after the first finish and hides the loading overlay only after that.
 */
package com.zennelio.view.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.EtradeAnalytics;
import com.zennelio.presenter.TACPresenter;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.TACContract;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.IntroActivity;
import com.zennelio.view.activity.LoginActivity;

import javax.inject.Inject;

public class TACFragment extends BaseDialogFragment implements TACContract.View {
    /**
     * Assigned in onCreate by injection.
     */
    @Inject
    TACPresenter presenter;
    @BindView(R.id.webview_tac)
    WebView webview_tac;
    @BindView(R.id.loading_overlay)
    RelativeLayout loadingOverlay;
    @BindView(R.id.test_checkbox)
    TextView text_checkBox;
    @BindView(R.id.btn_tacaccept)
    Button btn_tacaccept;
    SharedPrefsUtils preferences;
    /**
     * The parent fragment as EtradeContract.View. It stays null when the parent is a
     * LoginFragment, and it is used only on the non-login paths.
     */
    private EtradeContract.View view;
    /**
     * false unless an argument says otherwise. The no-argument newInstance leaves it false.
     */
    Boolean fromLogin;

    /**
     * true until the first page finishes; it makes onPageFinished reload the terms once.
     */
    boolean isFirstTime = true;


    public TACFragment() {
        fromLogin = false;
    }

    /**
     * No arguments are set, so onCreateView's lookup fails and fromLogin stays false.
     */
    public static TACFragment newInstance() {
        TACFragment fragment = new TACFragment();
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        return fragment;
    }

    public static TACFragment newInstance(boolean fromLogin) {
        TACFragment fragment = new TACFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromLogin", fromLogin);
        fragment.setArguments(arguments);
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent(EtradeComponent.class).inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the dialog's content is set; it removes the title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On back, the presenter is told and the host activity finished. Returning false still
        // lets the dialog handle the key itself.
        dialog.setOnKeyListener((dlg, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    presenter.backAction();
                    requireActivity().finish();
                } catch (Exception ignored) {
                }
            }
            return false;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tac, container, false);
        // Ignore touches while another window covers this view
        view.setFilterTouchesWhenObscured(true);

        try {
            // getArguments() is null for the no-argument factory. The resulting exception is
            // swallowed, leaving fromLogin false.
            fromLogin = getArguments().getBoolean("fromLogin");
        } catch (Exception ignored) {
        }
        ButterKnife.bind(this, view);

        try {
            // Remote WebView debugging is turned on only for debuggable builds, and only from
            // KitKat, where this static method exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception ignored) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = new SharedPrefsUtils(this.getActivity());

        presenter.setView(this);
        // With no parent, the instanceof test fails and the cast of null gives a null view. Any
        // other parent is assumed to implement EtradeContract.View.
        if (!(getParentFragment() instanceof LoginFragment))
            this.view = (EtradeContract.View) getParentFragment();
        // A null listener still makes the overlay clickable, so it swallows taps on the controls
        // beneath while loading.
        loadingOverlay.setOnClickListener(null);
        text_checkBox.setText("He leído y acepto los términos y condiciones de uso así como el aviso de privacidad");
        setUpWebViewClient(webview_tac);
    }

    private void setUpWebViewClient(WebView webview_tac) {
        // The overlay is shown before the load starts and is hidden by onPageFinished after the
        // second finish. A text zoom of 100 stops the page scaling with the system font size.
        showLoading(true);
        webview_tac.setWebViewClient(new MyWebViewClient());
        webview_tac.getSettings().setTextZoom(100);
        webview_tac.getSettings().setJavaScriptEnabled(true);
        webview_tac.loadUrl("https://www.shop.example/hintetradeb2bstorefront/logintermsandconditons");
    }

    /**
     * From login, this opens EtradeActivity with the "fromTac" extra and finishes the host.
     * Otherwise it tells the parent to check the intro slider with false, then dismisses this
     * dialog, allowing state loss so it works after state is saved.
     */
    @Override
    public void onNavigateToWebview() {
        try {
            if (fromLogin) {
                this.startActivity(new Intent(this.getActivity(), EtradeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("fromTac", true));
                this.requireActivity().finish();
            } else {
                view.checkIntroSlider(false);
                this.dismissAllowingStateLoss();
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onNavigateToIntro() {
        // From login it returns to LoginActivity, otherwise it goes to IntroActivity. The host is
        // finished either way.
        if (fromLogin)
            this.startActivity(new Intent(this.getActivity(), LoginActivity.class));
        else
            this.startActivity(new Intent(this.getActivity(), IntroActivity.class));
        this.getActivity().finish();


    }

    /**
     * Appends the stored user name as a query parameter to the reset-password page. The login path
     * passes mode 2; otherwise it passes mode 1 plus the parent view. The new dialog is shown and
     * this one dismissed. Any exception, such as one from reading the stored user, leaves this
     * dialog open.
     */
    @Override
    public void showResetPasswordPage() {
        String userIdParam;
        try {
            userIdParam = "&userid=" + getCredentials().getUserName();
            WebViewFragment resetPassFrag;
            if (fromLogin)
                resetPassFrag = WebViewFragment.newInstance("https://www.shop.example/hintetradeb2bstorefront/resetPassword?channelmobile=true" + userIdParam, true, R.string.reset_my_password, 2);
            else
                resetPassFrag = WebViewFragment.newInstance("https://www.shop.example/hintetradeb2bstorefront/resetPassword?channelmobile=true" + userIdParam, true, R.string.reset_my_password, 1, view);

            resetPassFrag.show(requireActivity().getSupportFragmentManager(), null);
            this.dismissAllowingStateLoss();
        } catch (Exception ignored) {

        }

    }

    /**
     * Reads the encrypted user string from preferences, decrypts it under the "user" name, and
     * parses it into credentials.
     */
    private LoginCredentials getCredentials() {
        SharedPrefsUtils prefs = new SharedPrefsUtils(getContext());
        String userEncrypted = prefs.getUser();
        EncryptData encrypt = new EncryptData();
        String userString = encrypt.decryptInput("user", userEncrypted);
        return Mapping.unStringifyUser(userString);
    }

    @Override
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Both variants offer a retry, which only closes the alert, and a help button, which calls
     * onNavigateToIntro and so finishes the host. A dueTo of 0 shows the connection text; other
     * values show the login-problem text.
     */
    @Override
    public void onError(int dueTo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (dueTo == 0) {
            builder.setTitle(getString(R.string.trouble_logging_in))
                    .setMessage(getString(R.string.connection_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                    .setNegativeButton(getString(R.string.get_help), (dialog, id) -> onNavigateToIntro());
        } else {
            builder.setTitle(getString(R.string.trouble_logging_in))
                    .setMessage(getString(R.string.problems_to_log_in_text))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                    .setNegativeButton(getString(R.string.get_help), (dialog, id) -> onNavigateToIntro());
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            // Both overloads lower-case the URL and share setActionFromUrl, so matching ignores
            // case on every API level.
            return setActionFromUrl(view, url.getUrl().toString().toLowerCase());
        }

        // Handle API levels below 24
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return setActionFromUrl(view, url.toLowerCase());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finish reloads the same page and keeps the overlay up; each later finish
            // hides it. The accept button is enabled and restyled after every finish, so it gets
            // its active look only once a page has loaded.
            if(isFirstTime){
                isFirstTime=false;
                webview_tac.loadUrl("https://www.shop.example/hintetradeb2bstorefront/logintermsandconditons");
            }else
                showLoading(false);
            btn_tacaccept.setEnabled(true);
            try {
                btn_tacaccept.setBackgroundResource(R.drawable.btn_dark_green_round);
                btn_tacaccept.setTextAppearance(getActivity(), R.style.EtradeBtnGreen);
            } catch (Exception ignored) {
            }
        }

        /**
         * Returning true keeps the WebView from loading the URL. The cases are checked in order.
         * Forgot-password success logs an event, opens the intro with "reset_password_bundle" and
         * finishes the host. A "?returnurl=" URL or a store home URL opens LoginActivity without
         * finishing the host. Any other login-page URL is silently blocked. Because of this order,
         * a login URL carrying ?returnurl= opens LoginActivity instead of only being blocked.
         */
        private boolean setActionFromUrl(WebView view, String url) {
            if (url.endsWith("forgotpassword/success")) {
                EtradeAnalytics analytics = new EtradeAnalytics(getActivity().getApplicationContext());
                analytics.logEvent("HMX_Forgot_password");
                startActivity(new Intent(getActivity(), IntroActivity.class)
                        .putExtra("reset_password_bundle", true)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                getActivity().finish();
                return true;
            } else if (url.contains("?returnurl=") ||
                    url.equals("https://www.shop.example//") ||
                    url.equals("https://www.shop.example/hintetradeb2bstorefront/?site=hmx01") ||
                    url.equals("https://www.shop.example/hintetradeb2bstorefront?site=hmx01")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return true;
            } else if (url.contains("hintetradeb2bstorefront/login")) { // Don't show the login form
                return true;
            }
            // All other URLs get the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @OnClick(R.id.btn_tacaccept)
    void onContinue() {
        try {
            // Hides the keyboard before accepting. requireActivity or requireView throws when the
            // fragment is detached, and that is swallowed, so nothing happens.
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            presenter.AcceptTAC();
        } catch (Exception ignored) {
        }
    }

    @OnClick(R.id.cancel_btn)
    void onCancel() {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            // Cancel leaves through the same path as onNavigateToIntro: login or intro, with the
            // host finished.
            onNavigateToIntro();
        } catch (Exception ignored) {
        }
    }
}
