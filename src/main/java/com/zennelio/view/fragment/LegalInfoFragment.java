/*
 * Shows the legal information screen: the terms and privacy pages open in WebViewFragment dialogs
 * using URLs from preferences, a help row opens HelpActivity, and the back action is forwarded to
 * the presenter. A chat button, visible when either chat preference flag is set, opens a reused
 * ChatFragment whose result in onActivityResult switches between a minimized bar and the button,
 * and an overlay asks before the chat is closed. A PDF path requests both storage permissions and
 * passes downloadUrl to the presenter once they are granted. onShowPdf opens a file in a viewer,
 * and onDownloadFail opens the URL instead.
 */
package com.zennelio.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.presenter.LegalInfoPresenter;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LegalInfoContract;
import com.zennelio.view.activity.HelpActivity;
import com.thanosfisherman.mayi.MayI;
import com.thanosfisherman.mayi.PermissionBean;

import java.io.File;

import javax.inject.Inject;

import kotlin.Unit;

public class LegalInfoFragment extends BaseFragment  implements LegalInfoContract.View {
    @BindView(R.id.tw_version)
    TextView twVersion;
    @BindView(R.id.close_popup)
    LinearLayout closePopupOverlay;

    @BindView(R.id.chatBtn)
    LinearLayout chatBtn;

    @BindView(R.id.maximize_btn)
    ImageView maximize_btn;

    @BindView(R.id.minimized_view_layout)
    LinearLayout minimizeLayout;

    @BindView(R.id.close_chat)
    ImageView close_chat;

    @Inject
    LegalInfoPresenter presenter;

    @Inject
    LogUtil log;

    /**
     * Created on the first chat open and kept afterwards, so a minimized chat is shown again
     * instead of rebuilt; nothing here resets it to null.
     */
    private ChatFragment chatFragment;

    /**
     * Passed to presenter.onDownloadPdf only after both storage permissions are granted.
     */
    private String downloadUrl;
    /**
     * Created in onViewCreated and read by the terms and privacy handlers.
     */
    private SharedPrefsUtils preferences;

    public static LegalInfoFragment newInstance() {
        return new LegalInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection in onCreate ensures presenter and log exist before onViewCreated and any click
        // handler use them.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_legal_info, container, false);
        // Touches are discarded while another visible window covers this one.
        view.setFilterTouchesWhenObscured(true);

        ButterKnife.bind(this, view);
        twVersion.setText("v2.8");

        // A click listener, even null, makes the overlay clickable, so it blocks taps on the
        // screen behind the close-chat question.
        closePopupOverlay.setOnClickListener(null);

        /**
         * Check if feature toggle chat is active or not
         */

        try {
            // The chat button shows when either chat flag is true; if reading preferences throws,
            // the button keeps the visibility set in the layout.
            SharedPrefsUtils sharedPrefs = new SharedPrefsUtils(getContext());
            chatBtn.setVisibility(sharedPrefs.getChatBot() || sharedPrefs.getWebChatBot() ? View.VISIBLE : View.GONE);
        } catch (Exception e) { /* No Handling */ }

        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setView(this);
        preferences = new SharedPrefsUtils(getActivity());

    }


    @Override
    public void onNavigateToLogin() {
        // Runs the activity's back handling and then finishes it; requireActivity throws when the
        // fragment is detached, and that exception is swallowed.
        try {
            requireActivity().onBackPressed();
            getActivity().finish();
        } catch (Exception e) { /* No Handling */ }
    }

    @Override
    public void onShowPdf(@NonNull File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the app's package name plus ".provider", which must match the
            // FileProvider declared for the app, and the file must lie in one of that provider's
            // configured paths.
            Uri uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer off the back stack; any failure, such as no app that
            // handles PDFs, shows a toast and logs the exception.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            requireActivity().startActivity(intent);

        } catch (Exception ae) {
            showToastMessage(getString(R.string.no_client_found));
            log.logException(ae);
        }
    }

    @Override
    public void onGeneralErrorToast() {
        showToastMessage(getString(R.string.general_error));
    }

    @Override
    public void onDownloadFail(String urlPageDownload) {
        // The download URL is handed to whichever app can view it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlPageDownload));
        startActivity(intent);

    }

    private void onShowHelpScreen() {
        try {
            startActivity(new Intent(getActivity(), HelpActivity.class));
            // Applies the slide-in animation to the HelpActivity launch just started.
            requireActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e));
        }


    }

    @OnClick(R.id.maximize_btn)
    void onActionmaximize() {
        navigateToChatWindow();
    }

    @OnClick(R.id.close_chat)
    void onActionCloseChat() {
        showChatClosePopup();
    }

    @OnClick(R.id.action_back)
    void onActionBack() {
        presenter.onActionBack();
    }

    @OnClick(R.id.legal_terms)
    void onShowLegalTerms() {
        try {
            // The URL is read from preferences at tap time and the string resource sets the dialog
            // title; failures are only logged.
            WebViewFragment.newInstance(preferences.getTermsConditionsUrl(),
                    false, R.string.legal_terms_and_conditions)
                    .show(requireActivity().getSupportFragmentManager(), null);
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e));
        }

    }

    @OnClick(R.id.privacy)
    void onShowPrivacyPolicies() {
        try {
            WebViewFragment.newInstance(preferences.getPrivacyUrl(),
                    false, R.string.note_of_privacy)
                    .show(requireActivity().getSupportFragmentManager(), null);
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e));
        }


    }

    @OnClick(R.id.login_issue)
    void showHelpScreen() {
        onShowHelpScreen();
    }

    @OnClick(R.id.chatBtn)
    void showChatScreen() {
        navigateToChatWindow();
    }

    @OnClick(R.id.btn_chat_yes)
    void onActionCloseChatYes() {
        // Confirming hides the question, puts the chat button back in place of the minimized bar
        // and dismisses the chat dialog, while chatFragment stays set for reuse.
        closePopupOverlay.setVisibility(View.GONE);
        showChatMinimize(false);
        if (chatFragment != null)
            chatFragment.dismiss();
    }

    @OnClick(R.id.btn_chat_no)
    void onActionCloseChatNo() {
        closePopupOverlay.setVisibility(View.GONE);
    }

    /**
     * There are three cases: with no fragment yet, one is created and shown; an added fragment has
     * its existing dialog shown again, as after minimizing; a dismissed fragment is shown anew.
     * The target is set each time so that the chat's result reaches onActivityResult with request
     * code 0.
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
            /*No handdling*/
        }
    }
    private void showChatClosePopup() {
        closePopupOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * true swaps the chat button for the minimized bar, and false does the reverse.
     */
    private void showChatMinimize(Boolean status) {
        if (status) {
            minimizeLayout.setVisibility(View.VISIBLE);
            chatBtn.setVisibility(View.GONE);
        } else {
            minimizeLayout.setVisibility(View.GONE);
            chatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only while attached; both storage permissions are requested together, with results
     * going to permissionResultMulti and errors to inCaseOfError.
     */
    private void checkPermissions() {
        try {
            if (getActivity() != null) {
                MayI.Companion.withActivity(requireActivity())
                        .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onResult(this::permissionResultMulti)
                        .onErrorListener(this::inCaseOfError)
                        .check();
            }
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e));
        }
    }

    /**
     * Shows a general error toast and logs the message; any failure here is swallowed.
     */
    private Unit inCaseOfError(Exception it) {
        try {
            showToastMessage(requireActivity().getString(R.string.general_error));
            Log.e(getClass().getName(), it.getMessage());
        } catch (Exception e) {
            /*No handdling*/
        }

        return null;
    }

    /**
     * Returns the grant flag of the first bean with that name, or false if none matches. Example:
     * beans with READ granted and WRITE denied give false for WRITE.
     */
    private boolean isPermissionGranted(PermissionBean[] permissionBeans, String permission) {
        for (PermissionBean permissionBean : permissionBeans) {
            if (permissionBean.getName().equals(permission)) {
                return permissionBean.isGranted();
            }
        }
        return false;
    }

    private Unit permissionResultMulti(PermissionBean[] permissionBeans) {
        // Both permissions are required. If either is missing, the user gets a toast and a dialog
        // whose OK reruns checkPermissions, so the request repeats after each OK.
        if (!isPermissionGranted(permissionBeans, Manifest.permission.READ_EXTERNAL_STORAGE)
                || !isPermissionGranted(permissionBeans, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // if permission not granted then give a message
            try {
                showToastMessage(requireActivity().getString(R.string.provide_permission_request));
                requestPermissionAgain();
            } catch (Exception e) {
                /*No handdling*/
            }
        } else {
            presenter.onDownloadPdf(downloadUrl);
        }
        return null;
    }

    private void requestPermissionAgain() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.provide_permission_request))
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> checkPermissions())
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, results that arrive while detached, and results other than
        // RESULT_OK are all ignored.
        if (data != null && getActivity() != null) {
            if (Activity.RESULT_OK == resultCode) {
                // Return from Chat Result
                Log.v("return", "Return from chat");
                // A missing status extra counts as false, which shows the chat button rather than
                // the minimized bar.
                boolean minimizeStatus = data.getBooleanExtra("status", false);
                showChatMinimize(minimizeStatus);
            }
        }
    }}
