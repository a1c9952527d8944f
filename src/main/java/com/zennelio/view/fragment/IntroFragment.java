/*
 * Runs the intro screen: it fetches remote flags, saves them in shared preferences, and from them
 * chooses between a maintenance dialog and routing onward, and may show the chat button and an
 * update dialog. newInstance stores the redirect URL and render type, onCreate injects the
 * presenter, onCreateView binds views, and onViewCreated hands the view and URL to the presenter
 * before opening the password-reset page or calling getChatFlag. It implements the view side of
 * IntroContract through setShowLoadingUi, onError and the navigation methods. Chat runs in a
 * ChatFragment dialog, and onActivityResult switches between the chat button and the minimized
 * bar.
 */
package com.zennelio.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.zennelio.R;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.presenter.IntroPresenter;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.IntroContract;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.LoginActivity;

import is.leap.android.aui.Leap;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroFragment extends BaseFragment implements IntroContract.View {

    /**
     * Set only through newInstance; when it is null, the resetPassword checks treat the start as a
     * normal one.
     */
    private String redirectUrl;
    private String renderType;
    /**
     * Assigned in onViewCreated; the legal-info link, the flag callback and the update check read
     * it, so they rely on that having run.
     */
    private SharedPrefsUtils preferences;
    /**
     * Starts true and is cleared by the first onResume; it never becomes true again for this
     * instance.
     */
    private boolean isFirstResume = true;

    @BindView(R.id.btn_login)
    Button btnLogin;

    @BindView(R.id.logo)
    ImageView logo;

    @BindView(R.id.tw_logo_text)
    TextView logoText;

    @BindView(R.id.login_link)
    TextView legalInformationLink;

    @BindView(R.id.content_intro)
    LinearLayout btnLayout;

    @BindView(R.id.minimized_view_layout)
    LinearLayout minimizeLayout;

    @BindView(R.id.chatBtn)
    LinearLayout chatBtn;

    @BindView(R.id.maximize_btn)
    ImageView maximize_btn;

    @BindView(R.id.close_chat)
    ImageView close_chat;

    @BindView(R.id.close_popup)
    LinearLayout closePopupOverlay;

    @BindView(R.id.login_progress)
    ProgressBar progressBar;

    /**
     * Kept after the first open, so later taps reuse the same dialog instead of creating another.
     */
    private ChatFragment chatFragment;

    @Inject
    IntroPresenter presenter;

    /**
     * Shared by the five views wired in onCreateView; chatBtn and maximize_btn both open the chat,
     * and an id not listed does nothing.
     */
    private final View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_login:
                navigateToLoginForm();
                break;
            case R.id.login_link:
                navigateToLegalInfo();
                break;
            case R.id.chatBtn:
                navigateToChatWindow();
                break;
            case R.id.maximize_btn:
                navigateToChatWindow();
                break;
            case R.id.close_chat:
                showChatClosePopup();
                break;
        }
    };


    public static IntroFragment newInstance(String url, String renderType) {
        IntroFragment introFragment = new IntroFragment();
        introFragment.setUrl(url);
        introFragment.setRenderType(renderType);
        return introFragment;
    }

    private void setUrl(String url) {
        redirectUrl = url;
    }

    private void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    @Override
    public void navigateToEtrade(String redirectUrl) {
        try {
            Intent intent = new Intent(getActivity(), EtradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("url_bundle", redirectUrl)
                    .putExtra("render_type", renderType);
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            getActivity().finish();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    @Override
    public void navigateToLoginForm() {
        try {
            Intent intent = new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            getActivity().finish();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    /**
     * No dialog yet: create and show it. Still added to the manager: re-show its existing Dialog.
     * Otherwise, for example after onActionCloseChatYes dismissed it, show the same instance
     * again. The target fragment is set in every case.
     */
    private void navigateToChatWindow() {
        try {
            if (chatFragment == null) {
                chatFragment = ChatFragment.newInstance();
                chatFragment.setTargetFragment(this, 0);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            } else if (chatFragment.isAdded()) {
                chatFragment.setTargetFragment(this, 0);
                chatFragment.getDialog().show();
            } else {
                chatFragment.setTargetFragment(this, 0);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
            //ignored
        }
    }


    /**
     * Shows the terms URL saved in preferences in a WebViewFragment dialog; failures are only
     * logged.
     */
    private void navigateToLegalInfo() {
        try {
            WebViewFragment webView = WebViewFragment.newInstance(preferences.getTermsConditionsUrl(), false, R.string.legal_terms_and_conditions);
            webView.show(requireActivity().getSupportFragmentManager(), null);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    @Override
    public void setShowLoadingUi(boolean showLoading) {
        if (showLoading) {
            btnLayout.setVisibility(View.INVISIBLE);
            btnLogin.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            btnLayout.setVisibility(View.VISIBLE);
            btnLogin.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int typeError) {
        if (typeError == 1)
            onAlertNoNetwork();
        else
            onGeneralError();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, before onViewCreated uses presenter.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        // The platform drops touches that arrive while another window covers this one.
        view.setFilterTouchesWhenObscured(true);
        // Binding fills the view fields that the calls below use, and also wires btn_chat_yes and
        // btn_chat_no to their @OnClick methods.
        ButterKnife.bind(this, view);

        btnLogin.setOnClickListener(mOnClickListener);
        legalInformationLink.setOnClickListener(mOnClickListener);
        chatBtn.setOnClickListener(mOnClickListener);
        maximize_btn.setOnClickListener(mOnClickListener);
        close_chat.setOnClickListener(mOnClickListener);
        // Setting even a null listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the views underneath.
        closePopupOverlay.setOnClickListener(null);

        return view;
    }

    /**
     * Opens redirectUrl itself, which onViewCreated found to contain resetPassword, in a
     * WebViewFragment dialog.
     */
    private void navigateToUpdatePasswordPage() {
        try {
            WebViewFragment webView = WebViewFragment.newInstance(redirectUrl, true, R.string.reset_my_password,1);
            webView.show(requireActivity().getSupportFragmentManager(), null);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter gets the view and URL before any path below can call it.
        presenter.setView(this);
        presenter.setUrl(redirectUrl);

        // Created here, once the fragment is attached, because the helper takes the activity as
        // its context.
        preferences = new SharedPrefsUtils(getActivity());

        // Example: a URL containing resetPassword opens the reset page and skips the flag request,
        // so this start has no routing and no update check.
        if (redirectUrl != null && redirectUrl.contains("resetPassword"))
            navigateToUpdatePasswordPage();
        else
            getChatFlag();
    }

    /**
     * Called from onViewCreated, then from onResume each time the screen returns to the
     * foreground, but not on the first resume: each reply routes on, so a second request for one
     * showing would start the next screen twice.
     */
    public void getChatFlag() {
        // The loading UI goes up first; onFailure clears it directly.
        setShowLoadingUi(true);
        ApiInterface apiService = new ApiClient()
                .getClient()
                .create(ApiInterface.class);
        Call<ChatFlagModel> call = apiService.webChatFlag("hmx01");

        // Retrofit on Android delivers these callbacks on the main thread, so they may touch
        // views.
        call.enqueue(new Callback<ChatFlagModel>() {
            @Override
            public void onResponse(@NonNull Call<ChatFlagModel> call, @NonNull Response<ChatFlagModel> response) {
                boolean onMaintenance = false;
                // Only a 200 with a body counts as success. For instance, a 204 has no body and
                // falls to the else branch; it is not a maintenance code, so routing continues on
                // whatever auto-login value is already stored.
                if (response.body() != null && response.isSuccessful() && response.code()== 200) {
                    boolean isChatBot = response.body().getChatBotFlag();
                    // The flags are saved before the code below reads them back, so the chat
                    // button and routing use this response's values.
                    preferences.preferencesChatBot(isChatBot);
                    preferences.preferencesWebChatBot(response.body().getWebChatFlag());
                    boolean isAutoLoginOn = response.body().getAutoLogin();
                    preferences.preferencesAutoLogin(isAutoLoginOn);
                    onMaintenance = response.body().getMaintenanceMode();
                    try {
                        // Reads the saved flags through a second preferences helper; any failure
                        // here is swallowed so routing still runs.
                        SharedPrefsUtils utils = new SharedPrefsUtils(getContext());
                        if (utils.getChatBot() || utils.getWebChatBot()) {
                            chatBtn.setVisibility(View.VISIBLE);
                        } else {
                            chatBtn.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // The Leap SDK starts only when the server flag is true; its errors are
                        // swallowed too.
                        if (response.body().getWhatFixFlag()) {
                            setupWhatFixSdk();
                        }
                    } catch (Exception e) {
                    }
                    // The update check is asynchronous: its dialog appears when the store query
                    // returns, independent of the routing below.
                    checkForUpdate(response.body().getForceUpdateAppVersion());
                } else {
                    // 404, 502 and 503 are treated as maintenance; any other failure code routes
                    // as if the flags were fine.
                    if ((response.code() == 404) || (response.code() == 502))
                        onMaintenance = true;
                    else if (response.code() == 503)
                        onMaintenance = true;
                }
                // Maintenance ends here with the dialog; no navigation or presenter call follows.
                if (onMaintenance) {
                    new MaintenanceDialogUtils().showDialog(getContext());
                }  else {
                    // Example: with auto-login on, and isAlreadyInstalled and userLoggedIn both
                    // true, it goes straight to EtradeActivity with redirectUrl; with auto-login
                    // on otherwise, it asks the presenter for settings; with auto-login off, it
                    // runs a silent login.
                    if (preferences.getIsAutoLogin()) {
                        if (preferences.isAlreadyInstalled() && preferences.userLoggedIn())
                            navigateToEtrade(redirectUrl);
                        else
                            presenter.onGetSettings();
                    } else {
                        presenter.onSilentLogin();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ChatFlagModel> call, @NonNull Throwable t) {
                setShowLoadingUi(false);
                presenter.onSilentLogin();
            }
        });
    }

    /**
     * Starts the Leap SDK and sends one environment property; getChatFlag calls it only when the
     * server flag allows.
     */
    void setupWhatFixSdk() {
        Leap.start("eu:YOUR_LEAP_API_KEY");
        Leap.withPropertyBuilder()
                .addProperty("env_type", "android_hmx_prod")
                .flush();
    }

    /**
     * Cancel closes the host activity; Try again asks the presenter for settings once more.
     */
    private void onAlertNoNetwork() {
        try {
            if (getActivity() != null)
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.connection_error))
                        .setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> requireActivity().finish())
                        .setPositiveButton(getString(R.string.try_again), (dialogInterface, i) -> presenter.onGetSettings())
                        .show();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    /**
     * The overlay's btn_chat_yes and btn_chat_no, bound by ButterKnife, answer this prompt.
     */
    private void showChatClosePopup() {
        closePopupOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * true means the chat is minimized, so the bar replaces the chat button; false brings the chat
     * button back and hides the bar.
     */
    private void showChatMinimize(Boolean chatExit) {
        if (chatExit) {
            minimizeLayout.setVisibility(View.VISIBLE);
            chatBtn.setVisibility(View.GONE);
        } else {
            minimizeLayout.setVisibility(View.GONE);
            chatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not cancelable, so the only way out is Close, which finishes the activity.
     */
    private void onGeneralError() {
        try {
            if (getActivity() != null)
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.general_error))
                        .setNegativeButton(getString(R.string.close), (dialogInterface, i) -> requireActivity().finish())
                        .setCancelable(false)
                        .show();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }


    /**
     * Back handling is left entirely to the presenter.
     */
    public void performBackAction() {
        presenter.performBack();
    }

    @OnClick(R.id.btn_chat_yes)
    void onActionCloseChatYes() {
        closePopupOverlay.setVisibility(View.GONE);
        showChatMinimize(false);
        if (chatFragment != null) {
            chatFragment.dismiss();
        }
    }

    @OnClick(R.id.btn_chat_no)
    void onActionCloseChatNo() {
        closePopupOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result with no data, one that arrives while detached, or one that is not RESULT_OK is
        // ignored; requestCode is not checked.
        if ((intent != null) && (getActivity() != null)) {
            if (Activity.RESULT_OK == resultCode) {
                Log.v("return", "Return from chat");
                // A missing status extra counts as false and restores the full chat button.
                showChatMinimize(intent.getBooleanExtra("status", false));
            }
        }
    }

    /**
     * Compares the installed versionCode with a server minimum and with the version the store
     * offers. A null or non-numeric string parses to 0, which means no forced update. Example: a
     * minimum of 120 with 118 installed shows the forced dialog once the store query succeeds;
     * with no minimum, store version 125 over installed 118 shows the optional dialog unless 125
     * is the version saved by Later.
     */
    private void checkForUpdate(String forceUpdateAppVersionString) {
        try {
            if (getActivity() != null) {
                Activity activity = requireActivity();
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                int forceUpdateAppVersion = 0;
                try {
                    forceUpdateAppVersion = Integer.parseInt(forceUpdateAppVersionString);
                } catch (Exception e) {
                }
                int appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                final int finalForceUpdateAppVersion = forceUpdateAppVersion;
                appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
                    int versionCodeAvailable = appUpdateInfo.availableVersionCode();
                    if ((finalForceUpdateAppVersion != 0) && (finalForceUpdateAppVersion > appVersion)) {
                        showUpdateDialog(0, true);
                    } else if ((versionCodeAvailable != 0) && (versionCodeAvailable > appVersion)) {
                        if (versionCodeAvailable != preferences.getVersionCodeIgnoredNew()) {
                            showUpdateDialog(versionCodeAvailable, false);
                        } else if (preferences.getVersionCodeIgnoredNew() == 0) {
                            showUpdateDialog(versionCodeAvailable, false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In forced mode there is no Later button and the dialog cannot be cancelled, so Update is its
     * only action; version is used only by Later.
     */
    private void showUpdateDialog(int version, boolean isForceUpdate) {
        if (getActivity() != null) {
            Activity activity = requireActivity();
            final String appPackageName = "com.zennelio.heishop";
            String message;
            if (isForceUpdate)
                message = "La versión de la aplicación que está utilizando está desactualizada y ya no es compatible. Por favor vaya a la tienda de aplicaciones y actualice a la última versión.";
            else
                message = "Hay una nueva versión de Heishop disponible. ¿Deseas instalarla ahora?";
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("¿Actualizar?").setMessage(message);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // market: links need a store app; without one, ActivityNotFoundException
                        // falls back to the web store page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            if (!isForceUpdate) {
                builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving this version makes checkForUpdate skip it until the store offers
                        // a different code.
                        preferences.preferencesVersionCodeIgnored(version);
                        dialog.dismiss();
                    }
                });
            }
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onViewCreated, which has already asked or opened the reset page.
        if (isFirstResume)
            isFirstResume = false;
        else if (redirectUrl == null || !redirectUrl.contains("resetPassword"))
            getChatFlag();
    }

}
