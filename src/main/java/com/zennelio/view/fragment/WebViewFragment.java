/*
 * Shows one web page in a full-screen dialog, choosing one of two WebViews by the recovery flag
 * and running it with JavaScript and DOM storage on. The arguments bundle carries the URL, the
 * flag, the title resource and the mode, while the storefront view is kept only in a field.
 * PageClient routes mail and phone links, downloads and the two success pages: mail, phone and
 * downloads go through the injected presenter, which answers through onEmailRequest,
 * onPhoneRequest, onOpenFile and the permission dialogs. A reset success either has the storefront
 * log in again or restarts at the storefront activity; a recovery success restarts at the intro.
 */
package com.zennelio.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import butterknife.ButterKnife;

import com.zennelio.R;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.presenter.WebViewPresenter;
import com.zennelio.utils.LogUtil;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.WebviewContract;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.IntroActivity;

import java.io.File;

import javax.inject.Inject;

/**
 * Full-screen dialog showing one web page: the legal pages (isRecovery false) or a password
 * reset/recovery page (isRecovery true). Mode says who opened it: 1 the intro or the terms shown
 * inside the storefront (with that storefront's view), 2 the login or the terms shown after it.
 * A page reporting a reset stores the new credentials and continues to the storefront.
 */
public class WebViewFragment extends ChatDialogFragment implements WebviewContract.View {

    /**
     * Bundle keys shared by newInstance and the readers in onViewCreated and onResetSuccess.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_RECOVERY = "isRecovery";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MODE = "mode";

    @Inject
    WebViewPresenter presenter;
    @Inject
    LogUtil log;

    WebView webviewLegalTerms;
    WebView webviewResetPassword;
    TextView header;
    CardView toolbar;
    RelativeLayout loadingOverlay;
    ImageView actionClose;

    /**
     * Given only through the five-argument newInstance, so it is null otherwise and after the
     * system recreates the fragment; onResetSuccess then takes the presenter route.
     */
    private EtradeContract.View etradeView;

    /**
     * Mode 0 with no storefront view, so a reset success always goes through the presenter.
     */
    public static WebViewFragment newInstance(String url, boolean isRecovery, int titleRes) {
        return newInstance(url, isRecovery, titleRes, 0);
    }

    public static WebViewFragment newInstance(String url, boolean isRecovery, int titleRes, int mode) {
        return newInstance(url, isRecovery, titleRes, mode, null);
    }

    public static WebViewFragment newInstance(String url, boolean isRecovery, int titleRes, int mode,
                                              EtradeContract.View etradeView) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        arguments.putBoolean(KEY_RECOVERY, isRecovery);
        arguments.putInt(KEY_TITLE, titleRes);
        arguments.putInt(KEY_MODE, mode);
        fragment.setArguments(arguments);
        // Kept in a field, not in the bundle, because a view object cannot be put in the
        // arguments.
        fragment.etradeView = etradeView;
        fragment.setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent(EtradeComponent.class).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);
        setUpChat(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setView(this);
        Bundle arguments = requireArguments();
        // The title is read as a string resource id.
        header.setText(arguments.getInt(KEY_TITLE));
        boolean isRecovery = arguments.getBoolean(KEY_RECOVERY);
        WebView webView = isRecovery ? webviewResetPassword : webviewLegalTerms;
        (isRecovery ? webviewLegalTerms : webviewResetPassword).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new PageClient());
        // Downloads go to the presenter, which may ask for storage permission or open the file;
        // the content length is not passed on.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                presenter.onDownloadFile(url, userAgent, contentDisposition, mimetype));
        // The overlay stays up until onPageFinished hides it.
        loadingOverlay.setVisibility(View.VISIBLE);
        webView.loadUrl(arguments.getString(KEY_URL));
    }

    /**
     * Opens mail and phone links in their apps, and acts on the pages that end a password
     * reset or recovery. Every other page loads here.
     */
    private class PageClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Lowercasing is used only for matching; the original URL is passed on, so query
            // values keep their case. Example: "MAILTO:a@b" goes to the mail action.
            String lowerUrl = url.toLowerCase();
            if (lowerUrl.startsWith("mailto:")) {
                presenter.onMailAction(url);
            } else if (lowerUrl.startsWith("tel:")) {
                presenter.onPhoneAction(url);
            } else if (lowerUrl.contains("forgotpassword/success")) {
                onRecoverySuccess();
            } else if (lowerUrl.contains("resetpassword/success")) {
                Uri uri = Uri.parse(url);
                // A missing userid or password query parameter gives null in the credentials.
                onResetSuccess(new LoginCredentials(uri.getQueryParameter("userid"), uri.getQueryParameter("password")));
            } else {
                // False lets the WebView load the page itself; every handled case returns true and
                // the page is not loaded.
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The overlay may not be set when the page finishes, so it is checked first.
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inside the storefront the dialog only stores the credentials and has the storefront log in
     * again with them; from every other screen the presenter stores them and the storefront opens.
     */
    private void onResetSuccess(LoginCredentials credentials) {
        // Both conditions are needed: mode 1 without a storefront view falls to the presenter
        // route. Example: the lock dialogs pass mode 1 with their parent, so the storefront logs
        // in again.
        if (requireArguments().getInt(KEY_MODE) == 1 && etradeView != null) {
            presenter.onResetSuccessActionWithoutNavigate(credentials);
            etradeView.checkIntroSlider(true);
            // The dialog goes after the storefront is told; state loss is allowed since this comes
            // from a page callback.
            dismissAllowingStateLoss();
        } else {
            presenter.onResetSuccessAction(credentials);
        }
    }

    /**
     * A recovered password is not known to the app, so the app starts again from the intro, as
     * the terms screen does.
     */
    private void onRecoverySuccess() {
        // NEW_TASK with CLEAR_TASK makes the intro the only activity left; the extra tells the
        // intro it follows a reset.
        startActivity(new Intent(getActivity(), IntroActivity.class)
                .putExtra("reset_password_bundle", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        requireActivity().finish();
    }

    @Override
    public void navigateToEtrade() {
        if (getActivity() != null) {
            // The same task clearing as recovery, so the storefront starts fresh and gets the
            // fromResetPassword extra.
            startActivity(new Intent(getActivity(), EtradeActivity.class)
                    .putExtra("fromResetPassword", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            requireActivity().finish();
        }
    }

    @Override
    public void onEmailRequest(MailTo mailTo) {
        try {
            // ACTION_SEND with the message/rfc822 type offers mail apps; with none installed,
            // ActivityNotFoundException leads to the toast.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            intent.setType("message/rfc822");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToastMessage(getString(R.string.no_client_found));
            log.logException(e);
        }
    }

    @Override
    public void onPhoneRequest(String phoneNumber) {
        // ACTION_DIAL only fills in the dialler; it does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber)));
    }

    /**
     * Public, because WebViewPresenter (another package) reports through it.
     */
    @Override
    public void showToastMessage(String message) {
        super.showToastMessage(message);
    }

    public void onOpenFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider" and must match a FileProvider in
            // the manifest; otherwise the call throws and the catch below shows the toast.
            Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer off the back stack; the read grant lets the viewer open
            // the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            log.logException(e);
            showToastMessage(getString(R.string.no_client_found));
        }
    }

    @Override
    public void requestPermissionDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.provide_permission_request))
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> presenter.checkStoragePermissions())
                    .show();
        }
    }

    @Override
    public void permissionPermanitlyDeniedDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.permission_denied_permanently))
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.cancel())
                    .show();
        }
    }

    void onActionBAckPressed() {
        // The close action only dismisses this dialog; the screen below stays as it was.
        dismissAllowingStateLoss();
    }

    void onChatkPressed() {
        navigateToChatWindow();
    }
}
