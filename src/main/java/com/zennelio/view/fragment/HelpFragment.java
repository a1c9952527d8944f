/*
 * A help screen that offers password reset, a customer-service call or email, and a chat window.
 * Button taps go to HelpPresenter, which calls back through the HelpContract.View methods
 * (onPhoneIntent, onAskForPermission, onOpenWrapper, onNavigateToLogin). Dependencies are injected
 * in onCreate, views are bound in onCreateView, and the presenter receives the view in
 * onViewCreated, so presenter callbacks can rely on bound views. The chat dialog is kept in
 * chatFragment across opens. It reports back through onActivityResult, which switches between the
 * minimized chat bar and the chat button.
 */
package com.zennelio.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.presenter.HelpPresenter;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.HelpContract;

import java.util.Objects;

import javax.inject.Inject;

public class HelpFragment extends BaseFragment implements HelpContract.View {

    /**
     * Passed through Uri.encode before being placed in the tel: URI in onPhoneIntent.
     */
    private static final String CUSTOMER_SERVICE_NUMBER = "5550100199";
    private static final String EMAIL_CUSTOMER_SERVICE = "contact@support.example";
    /**
     * Request code sent with the CALL_PHONE permission request.
     */
    private static final int PERMISSION_PHONE_CALL_CODE = 1003;
    /**
     * Boolean extra read from the chat result; a missing extra counts as false, which means not
     * minimized.
     */
    private static final String KEY_STATUS = "status";

    @Inject
    HelpPresenter presenter;

    @Inject
    LogUtil log;

    @BindView(R.id.chatBtn)
    LinearLayout chatBtn;

    @BindView(R.id.maximize_btn)
    ImageView maximize_btn;

    @BindView(R.id.close_chat)
    ImageView close_chat;

    @BindView(R.id.close_popup)
    LinearLayout closePopupOverlay;

    @BindView(R.id.minimized_view_layout)
    LinearLayout minimizeLayout;

    /**
     * Keeps the last opened web view dialog so onResume can show it again.
     */
    private WebViewFragment fragment;
    /**
     * Reused across opens so the same chat session comes back; it is never reset to null.
     */
    private ChatFragment chatFragment;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here, before onCreateView and onViewCreated use presenter and log.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // protect screen from over laying
        view.setFilterTouchesWhenObscured(true);

        ButterKnife.bind(this, view);

        // Setting even a null listener makes the overlay clickable, so it consumes taps rather
        // than passing them to the buttons beneath it.
        closePopupOverlay.setOnClickListener(null);

        try {
            SharedPrefsUtils sharedPrefsUtils=new SharedPrefsUtils(getContext());
            // Shown if either chat flag is true; if SharedPrefsUtils throws, the button keeps the
            // visibility set in the layout.
            chatBtn.setVisibility(sharedPrefsUtils.getChatBot() || sharedPrefsUtils.getWebChatBot() ? View.VISIBLE:View.GONE);
        }catch (Exception e){
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-shows the web view dialog on return; a null dialog throws, and the exception is
            // swallowed.
            if (fragment != null) {
                //noinspection ConstantConditions
                fragment.getDialog().show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("Pause", "Pause");
    }

    @OnClick(R.id.action_back)
    void onActionBack() {
        presenter.onActionBack();
    }

    @OnClick(R.id.btn_reset)
    void onResetPassword() {
        presenter.onResetPassword();
    }

    @OnClick(R.id.btn_call)
    void onCallCustomerService() {
        // The presenter decides the flow: it calls onAskForPermission to request the permission,
        // or onPhoneIntent to open the dialer.
        presenter.onCheckForPermission();
    }

    @OnClick(R.id.btn_email)
    void onEmaiCustomerService() {
        onStartEmailIntent();
    }

    @OnClick(R.id.chatBtn)
    void onChatService() {
        navigateToChatWindow();
    }

    @OnClick(R.id.maximize_btn)
    void onActionMaximize() {
        navigateToChatWindow();
    }

    @OnClick(R.id.close_chat)
    void showChatClosePopupView() {
        showChatClosePopup();
    }

    @OnClick(R.id.btn_chat_yes)
    void onActionCloseChatYes() {
        // Hides the confirmation, shows the chat button again and dismisses the chat. chatFragment
        // is kept, so the next open re-shows the same instance through the last branch of
        // navigateToChatWindow.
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
    public void onPhoneIntent() {
        try {
            if (getActivity() != null) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(CUSTOMER_SERVICE_NUMBER)));
                startActivity(callIntent);
            }
        }catch (Exception e){
            log.logException(e);
        }
    }

    @Override
    public void onNavigateToLogin() {
        try {
            if (getActivity() != null) {
                // finish follows onBackPressed so the activity ends even if back handling only
                // pops a fragment.
                requireActivity().onBackPressed();
                getActivity().finish();
            }
        } catch (Exception e) {
            Log.e("ERROR", Objects.requireNonNull(e.getMessage()));
        }
    }

    @Override
    public void onOpenWrapper(String url, boolean isRecoveryPassword) {
        try {
            // Stored in fragment so onResume can show this dialog again.
            fragment = WebViewFragment.newInstance(url, isRecoveryPassword, R.string.reset_my_password);
            fragment.show(requireActivity().getSupportFragmentManager(), null);
        } catch (Exception e) {
            log.logException(e);
        }
    }

    @Override
    public void onAskForPermission() {
        try {
            ActivityCompat.requestPermissions(
                    requireActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    PERMISSION_PHONE_CALL_CODE);
        } catch (Exception e) {
        }
    }


    private void onStartEmailIntent() {
        try {
            // If no app handles ACTION_SEND, startActivity throws ActivityNotFoundException, and
            // the catch shows the no-client toast.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_CUSTOMER_SERVICE});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, requireActivity().getApplicationContext().getString(R.string.locked_account));

            startActivity(emailIntent);
        } catch (Exception e) {
            showToastMessage(getString(R.string.no_client_found));
            log.logException(e);
        }
    }

    private void showChatClosePopup() {
        closePopupOverlay.setVisibility(View.VISIBLE);
    }


    /**
     * true shows the minimized bar and hides the chat button; false hides the bar and shows the
     * button whatever the preference flags are. The parameter is a boxed Boolean, so a null would
     * throw on unboxing.
     */
    private void showChatMinimize(Boolean minimize) {
        if (minimize) {
            minimizeLayout.setVisibility(View.VISIBLE);
            chatBtn.setVisibility(View.GONE);
        } else {
            minimizeLayout.setVisibility(View.GONE);
            chatBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Three cases: on the first open it creates and shows the dialog; if the dialog is still added
     * (minimized) it shows it again; if it was dismissed it shows the same instance anew.
     */
    private void navigateToChatWindow() {
        try {
            if (chatFragment == null) {
                chatFragment = ChatFragment.newInstance();
                // Request code 0 ties the chat's result to this fragment's onActivityResult.
                chatFragment.setTargetFragment(this, 0);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            } else if (chatFragment.isAdded()) {
                chatFragment.setTargetFragment(this, 0);
                //noinspection ConstantConditions
                chatFragment.getDialog().show();
            } else {
                chatFragment.setTargetFragment(this, 0);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, or arriving while the fragment is detached, are ignored, and only
        // RESULT_OK changes the layout; for example, status=true shows the minimized bar.
        if (data != null && getActivity() != null) {
            if (Activity.RESULT_OK == resultCode) {
                Log.v("return", "Return from chat");
                showChatMinimize(data.getBooleanExtra(KEY_STATUS, false));
            }
        }
    }
}
