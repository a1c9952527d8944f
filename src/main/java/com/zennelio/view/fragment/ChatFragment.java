/*
 * Shows a full-screen dialog that hosts a chat WebView. After injection in onCreate, onViewCreated
 * hands this view to the presenter and asks it for the chat flags. The presenter answers through
 * chatFlag, which picks the header and which of three pages to load; the bot flag takes
 * precedence. Minimizing hides the dialog and keeps the page, while closing clears cookies and
 * dismisses it; both report to the target fragment through onActivityResult. A file request from
 * the page goes through a storage permission check and a picker activity, then back to the page's
 * callback in onActivityResult or onResume.
 */
package com.zennelio.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.presenter.ChatPresenter;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.ChatContract;
import com.zennelio.view.component.StorageFilePicker;
import com.thanosfisherman.mayi.MayI;
import com.thanosfisherman.mayi.PermissionBean;
import com.thanosfisherman.mayi.PermissionToken;

import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;

public class ChatFragment extends BaseDialogFragment implements ChatContract.View {

    private static final String URL_HMX_CHAT = "/chatbotpage?siteUid=hmx01";
    /**
     * onActivityResult handles only results that carry this request code.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Set by ChatFragment_MembersInjector during onCreate, so it is ready before onViewCreated
     * calls into it.
     */
    @Inject
    ChatPresenter presenter;

    @BindView(R.id.webview_chat)
    WebView webview_chat;
    @BindView(R.id.loading_overlay)
    RelativeLayout loadingOverlay;
    @BindView(R.id.close_popup)
    LinearLayout closePopupOverlay;
    @BindView(R.id.action_back)
    ImageView action_back;
    @BindView(R.id.relative_chat_bot_header)
    RelativeLayout relativeLayoutChatBot;
    @BindView(R.id.relative_web_chat_header)
    RelativeLayout relativeLayoutWebChat;
    /**
     * Created in onViewCreated. It holds the chat cookie string that setUpWebViewClient restores
     * and that minimizedAction saves.
     */
    private SharedPrefsUtils preferences;

    /**
     * Both flags come from the presenter through chatFlag and decide the page, the header and the
     * back-key behaviour; chatBotFlag wins when both are true.
     */
    private boolean chatFlag = false;
    private boolean chatBotFlag = false;
    /**
     * Built in onCreateDialog. Minimizing hides it so the WebView keeps its page, and closing
     * dismisses it.
     */
    private Dialog dialog;
    /**
     * A new picker is made for each chooser request. It also supplies the photo location when the
     * picker activity returns no intent.
     */
    private StorageFilePicker storageFilePicker;
    /**
     * Single-Uri callback from the openFileChooser path; the picker receives it below Lollipop.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending page callback for a chooser request. onActivityResult answers it with the picked
     * file, or onResume answers it with an empty array if it is still pending; both then set it to
     * null.
     */
    private ValueCallback<Uri[]> mPathCallback;

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        // Normal style with the app dialog theme instead of the default dialog frame.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any view exists, so presenter is set by the time onViewCreated
        // uses it; the host activity must expose an EtradeComponent.
        getComponent(EtradeComponent.class).inject(this);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        // The title feature has to be requested before content is added, which is why it is done
        // here on the fresh dialog.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        // Back is acted on only at key release, so one press gives one action, and returning true
        // stops the dialog's default cancel. The bot page only hides, while the other pages also
        // save cookies and notify the target fragment.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (chatBotFlag) {
                    minimizedActionChatBot();
                } else {
                    minimizedAction();
                }
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // Touches are discarded while another window covers this one.
        view.setFilterTouchesWhenObscured(true);
        ButterKnife.bind(this, view);
        try {
            // Remote debugging of the page is enabled only in debuggable builds on API 19 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = new SharedPrefsUtils(getActivity());
        // Setting even a null listener makes these overlays clickable, so they swallow taps
        // instead of passing them to the WebView underneath.
        loadingOverlay.setOnClickListener(null);
        closePopupOverlay.setOnClickListener(null);

        // The view must be set first, because the presenter answers getChatFlag through chatFlag,
        // which loads the page.
        presenter.setView(this);
        presenter.getChatFlag();

    }

    @OnClick(R.id.action_back)
    void onActionBack() {
        minimizedAction();
    }

    @OnClick(R.id.close_chat_new)
    void onActionBackChat() {
        minimizedActionChatBot();
    }

    @OnClick(R.id.mini_chat)
    void onActionMinimize() {
        minimizedAction();
    }

    @OnClick(R.id.close_chat)
    void onActionClose() {
        // Only shows the confirmation panel; the yes and no handlers below decide what happens.
        closePopupOverlay.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_chat_yes)
    void onActionCloseChatYes() {
        closePopupOverlay.setVisibility(View.GONE);
        chatCloseAction();
    }

    @OnClick(R.id.btn_chat_no)
    void onActionCloseChatNo() {
        closePopupOverlay.setVisibility(View.GONE);
    }

    @SuppressLint("JavascriptInterface")
    private void setUpWebViewClient(final WebView mWebView) {
        showLoading(true);
        mWebView.setWebViewClient(new MyWebViewClient());

        try {
            // Restores the saved chat cookie for the chat host so a minimized session can resume.
            // Any failure in this block is ignored and the page still loads.
            CookieSyncManager.createInstance(getActivity());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
            // Third-party cookies can only be switched on from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webview_chat, true);
            }
            CookieManager.getInstance().setCookie("https://chat.shop.example/I3Root/index.htm?",
                    preferences.getChatCookie());
        } catch (Exception ignored) {
        }

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        // Popup windows open in a child WebView whose every link is sent to an outside viewer, and
        // file inputs start the storage permission flow.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(getContext());

                view.addView(newWebView);
                // Handing the new WebView back through the transport message is what makes it the
                // target of the page's new window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                newWebView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                });

                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is kept until the picker returns. Returning true tells the WebView
                // that this code will answer it.
                mPathCallback = filePathCallback;
                storageFilePicker = new StorageFilePicker(getActivity());
                checkStoragePermissions();
                return true;
            }

            // Single-Uri variants. They fill mUploadMessage instead of mPathCallback and start the
            // same permission check.
            void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                storageFilePicker = new StorageFilePicker(getActivity());
                checkStoragePermissions();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                openFileChooser(uploadMsg);
            }
        });
        // The order of checks matters: the bot page wins over web chat. With neither flag set, the
        // chat host page loads with the restored cookie.
        if (chatBotFlag) {
            mWebView.loadUrl("https://www.shop.example/hintetradeb2bstorefront/chatbotpage?siteUid=hmx01");
        } else if (chatFlag) {
            mWebView.loadUrl("https://www.shop.example/hintetradeb2bstorefront/webchatpage");
        } else {
            mWebView.loadUrl("https://chat.shop.example/I3Root/index.htm?");
        }

    }

    /**
     * Asks for both storage permissions. Rationale and result each open the picker once both are
     * granted, and any exception from the check is dropped.
     */
    private void checkStoragePermissions() {

        try {
            MayI.Companion.withActivity(requireActivity())
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onRationale(this::permissionRationaleMulti)
                    .onResult(this::permissionResultMulti)
                    .onErrorListener(this::inCaseOfError)
                    .check();
        } catch (Exception ignored) { }
    }

    /**
     * Logs the failure and shows the generic error toast. If the fragment is detached,
     * requireActivity throws and that exception is swallowed.
     */
    private Unit inCaseOfError(Exception exception) {
        try {
            Log.e("Error", exception.getMessage());
            showToastMessage(requireActivity().getString(R.string.general_error));
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Finds one permission by name; a name missing from the array counts as not granted.
     */
    private boolean isPermissionGranted(final PermissionBean[] permissions, final String permissionName) {
        for (final PermissionBean permission : permissions) {
            if (permission.getName().equals(permissionName)) {
                return permission.isGranted();
            }
        }
        return false;
    }

    /**
     * Lollipop and up pass the array callback to the picker, and older versions pass the single
     * one.
     */
    private void showPickerDialog() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = storageFilePicker.fetchMediaFile(getActivity(), mPathCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent = storageFilePicker.openFileChooser(mUploadMessage);
        }
        startActivityForResult(intent, INPUT_FILE_REQUEST_CODE);
    }

    /**
     * Same lookup as isPermissionGranted but for permanent denial; a missing name gives false.
     */
    private boolean isPermissionPermanentlyDenied(final PermissionBean[] permissions, final String permissionName) {
        for (final PermissionBean permission : permissions) {
            if (permission.getName().equals(permissionName)) {
                return permission.isPermanentlyDenied();
            }
        }
        return false;
    }

    /**
     * If both permissions are already granted the picker opens at once; otherwise the token
     * resumes the system request.
     */
    private Unit permissionRationaleMulti(PermissionBean[] permissions, PermissionToken permissionToken) {
        if (isPermissionGranted(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isPermissionGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPickerDialog();
        } else {
            permissionToken.continuePermissionRequest();
        }

        return null;
    }

    /**
     * There are three outcomes. Both granted opens the picker. Both permanently denied only shows
     * a dialog. Anything else, for example read granted but write denied, shows a toast and a
     * dialog whose OK runs checkStoragePermissions again.
     */
    private Unit permissionResultMulti(PermissionBean[] permissions) {
        if (isPermissionGranted(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isPermissionGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPickerDialog();
        } else if (
                isPermissionPermanentlyDenied(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                        isPermissionPermanentlyDenied(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionPermanitlyDeniedDialog();
        } else {
            try {
                showToastMessage(requireActivity().getString(R.string.provide_permission_request));
                requestPermissionAgain();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Informational only; OK just closes the dialog.
     */
    private void permissionPermanitlyDeniedDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.permission_denied_permanently));
            builder.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> dialog.cancel());
            builder.show();
        }
    }

    /**
     * OK restarts the whole check, so the user can keep going round until the permissions are
     * granted or permanently denied.
     */
    private void requestPermissionAgain() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.provide_permission_request));
            builder.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> {
                        checkStoragePermissions();
                    });
            builder.show();
        }
    }

    private void showLoading(boolean viewState) {
        if (viewState) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard and then the dialog. Unlike minimizedAction, it neither saves cookies nor
     * reports to the target fragment.
     */
    private void minimizedActionChatBot() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webview_chat.getApplicationWindowToken(), 0);
        } catch (Exception ignored) {
        }
        dialog.hide();
    }

    /**
     * Saves the chat host cookie so setUpWebViewClient can restore it. It then reports status true
     * to the target fragment with that fragment's request code, and hides the dialog rather than
     * dismissing it.
     */
    private void minimizedAction() {
        String chatCookies = CookieManager.getInstance().getCookie("https://chat.shop.example/I3Root/index.htm?");
        if (chatCookies != null) {
            preferences.preferencesPreferredChatCookies(chatCookies);
        }
        Intent data = new Intent();
        data.putExtra("status", true);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }

        dialog.hide();
    }

    /**
     * Empties the saved cookie only when the WebView still holds one, and wipes all WebView
     * cookies on API 21 and up. It then reports status false to the target fragment and dismisses
     * the dialog for good.
     */
    private void chatCloseAction() {

        if (CookieManager.getInstance().getCookie("https://chat.shop.example/I3Root/index.htm?") != null) {
            preferences.preferencesPreferredChatCookies("");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }

        Intent data = new Intent();
        data.putExtra("status", false);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }

        dialog.dismiss();
    }

    @Override
    public void setShowLoadingUi(boolean viewState) {
        if (viewState) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int errorCode) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (errorCode == 0) {
                    builder.setTitle("¿Tienes problemas\n para ingresar?")
                            .setMessage("Problemas de conexión. Por favor intenta nuevamente más tarde o revisa tu configuración de internet")
                            .setCancelable(false)
                            .setNegativeButton("Obtén ayuda", (dialog, id) -> chatCloseAction());
                } else {
                    builder.setTitle("¿Tienes problemas\n para ingresar?")
                            .setMessage("¿Olvidaste tus datos de ingreso? Tal vez tu cuenta esté bloqueada. " +
                                    "Podemos ayudarte.")
                            .setCancelable(false)
                            .setNegativeButton("Obtén ayuda", (dialog, id) -> chatCloseAction());
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    @Override
    public void chatFlag(boolean webChatFlag, boolean chatBotFlag) {
        this.chatFlag = webChatFlag;
        this.chatBotFlag = chatBotFlag;
        try {
            if (chatBotFlag) {
                relativeLayoutChatBot.setVisibility(View.VISIBLE);
                relativeLayoutWebChat.setVisibility(View.GONE);
            } else if (chatFlag) {
                relativeLayoutWebChat.setVisibility(View.VISIBLE);
                relativeLayoutChatBot.setVisibility(View.GONE);
                action_back.setImageDrawable(getResources().getDrawable(R.drawable.multimedia));
            } else {
                action_back.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
            }
        } catch (Exception ignored) {
        }
        setUpWebViewClient(webview_chat);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Android delivers activity results before onResume, so a picked file has already been
        // handed over by this point. A callback that is still set means the pick was cancelled or
        // never started, and the page receives an empty array.
        if (mPathCallback == null) {
            return;
        }

        mPathCallback.onReceiveValue(new Uri[]{});
        mPathCallback = null;

    }

    @SuppressLint("InlinedApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick does not clear mPathCallback here; onResume answers it instead.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (mPathCallback == null) {
                return;
            }

            Uri[] results = null;
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Q and up take the picker's photo Uri, and older versions parse its stored
                    // photo path.
                    results = new Uri[]{storageFilePicker.getPhotoUri()};
                } else {
                    results = new Uri[]{Uri.parse(storageFilePicker.getPhotoPath())};
                }
            } else {
                String dataString = intent.getDataString();

                // With an intent but no data string, results stays null, and null is what the page
                // receives.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

            mPathCallback.onReceiveValue(results);

            mPathCallback = null;
        }
    }

    @Override
    public void onDestroyView() {
        try {
            Log.v("Destroy", "*******************Destroy************************");
            // Runs a script that clicks the page element with that id before the view is
            // destroyed; errors are only logged.
            webview_chat.loadUrl("javascript:(function(){document.getElementById('clear-cloud-chat').click();})();");
        } catch (Exception e) {
            Log.v("Destroy", e.getMessage().toString());
        }
        super.onDestroyView();
    }

    /**
     * Shows the overlay while a page loads and hides it when loading finishes. Navigation stays
     * inside the WebView only for URLs on the store host.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading(true);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            return setActionFromUrl(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return setActionFromUrl(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoading(false);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String getPinHost, String realm) {
        }

        /**
         * The match is case-insensitive and by substring. Any URL without the store host string,
         * such as an outside help link, opens in another app and returns true. Otherwise the
         * default returns false and the WebView loads the URL itself.
         */
        private boolean setActionFromUrl(WebView view, String url) {
            if (!url.toLowerCase().contains("https://www.shop.example/")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;

            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    }

}
