/*
 * Settings screen that sends PIN, fingerprint, reset-PIN and switch-user taps to an injected
 * presenter. The presenter answers through the view methods to show or hide options and the
 * progress bar, show error dialogs, or navigate. It also hosts a chat window: the chat or maximize
 * button opens one ChatFragment dialog, which is kept in a field and reported back through
 * onActivityResult with a "status" flag. That flag switches between a minimized bar and the chat
 * button, and a close popup confirms ending the chat. Injection in onCreate must come before
 * onCreateView wires listeners to the presenter, and the presenter gets this view only in
 * onViewCreated.
 */
package com.zennelio.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennelio.R;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.presenter.SettingsPresenter;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.SettingsContract;
import com.zennelio.view.activity.LoginActivity;

import javax.inject.Inject;

public class SettingsFragment extends BaseFragment implements SettingsContract.View {

    @BindView(R.id.action_back)
    ImageView actionBack;
    @BindView(R.id.use_pin)
    TextView usePin;
    @BindView(R.id.use_fingerprint)
    TextView useFingerprint;
    @BindView(R.id.reset_pin)
    TextView resetPin;
    @BindView(R.id.switch_user)
    TextView switchUser;
    @BindView(R.id.tw_version)
    TextView twVersion;
    @BindView(R.id.login_progress)
    ProgressBar progressBar;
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
     * The single chat dialog, reused across opens. It is null until the first open and kept after
     * dismissal, so navigateToChatWindow can show the same instance again.
     */
    private ChatFragment chatFragment;
    /**
     * Package-visible so the members injector can assign it; it is set in onCreate.
     */
    @Inject
    SettingsPresenter presenter;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    /**
     * Starts login as a new task with the back stack cleared, then finishes the host. This is
     * skipped when detached, because requireActivity would throw.
     */
    @Override
    public void onNavigateToLogin() {
        if (getActivity() != null) {
            startActivity(new Intent(requireActivity(), LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            requireActivity().finish();
        }
    }

    @Override
    public void onNavigateToEtrade() {
        try {
            // Any exception is swallowed, including the IllegalStateException requireActivity
            // throws when the fragment is not attached.
            requireActivity().onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, whose click lambdas dereference presenter.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Ignore touches while another window covers this view
        view.setFilterTouchesWhenObscured(true);
        ButterKnife.bind(this, view);

        actionBack.setOnClickListener(v -> {
            try {
                requireActivity().onBackPressed();
            } catch (Exception ignored) {
            }
        });

        // These listeners call the presenter directly, even though the presenter receives this
        // view only later, in onViewCreated.
        usePin.setOnClickListener(v -> presenter.onUsePin());
        resetPin.setOnClickListener(v -> presenter.onResetPin());
        switchUser.setOnClickListener(v -> presenter.onSwitchUser());

        // Setting even a null listener makes the overlay clickable, so while it is visible it
        // consumes taps meant for the views beneath it.
        closePopupOverlay.setOnClickListener(null);
        twVersion.setText("v2.8");

        try {
            SharedPrefsUtils prefs = new SharedPrefsUtils(getContext());
            // The chat button shows when either chat flag in preferences is true. If reading
            // preferences throws, the layout's own visibility stays.
            chatBtn.setVisibility((prefs.getChatBot() || prefs.getWebChatBot()) ? View.VISIBLE : View.GONE);
        } catch (Exception ignored) {
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.setView(this);
    }

    @Override
    public void hidePinOption() {
        usePin.setVisibility(View.GONE);
    }

    @Override
    public void showPinOption() {
        usePin.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFpOption() {
        useFingerprint.setVisibility(View.VISIBLE);
        // The fingerprint listener is attached only here, so the row does nothing when tapped
        // until the presenter has shown it once.
        useFingerprint.setOnClickListener(v -> presenter.onUseFingerprint());
    }

    @Override
    public void hideFpOption() {
        useFingerprint.setVisibility(View.GONE);
    }

    @Override
    public void setShowLoadingUi(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A dueTo of 0 picks the connection-error text, and any other value the general error. The
     * dialog is not cancelable, so only its two buttons close it. Failures are logged, not
     * rethrown.
     */
    @Override
    public void onError(int dueTo) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (dueTo == 0) {
                    builder.setTitle(getString(R.string.trouble_logging_in))
                            .setMessage(getString(R.string.connection_error))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                            .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
                } else {
                    builder.setTitle(getString(R.string.try_again))
                            .setMessage(getString(R.string.general_error))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.try_again), (dialog, id) -> dialog.cancel())
                            .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
                }
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public void onNoFingerprintEnrolled() {
        try {
            if (getActivity() != null) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.fingerprint_add_body))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).create().show();
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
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

    /**
     * Confirms closing the chat. It hides the popup and the minimized bar, restores the chat
     * button, and dismisses the dialog. chatFragment keeps its reference for reuse.
     */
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

    private void showChatClosePopup() {
        closePopupOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the minimized bar and hides the chat button; false does the reverse. The boxed
     * argument is unboxed, so it must not be null.
     */
    private void showChatMinimize(Boolean show) {
        if (show) {
            minimizeLayout.setVisibility(View.VISIBLE);
            chatBtn.setVisibility(View.GONE);
        } else {
            minimizeLayout.setVisibility(View.GONE);
            chatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * There are three cases. On first use it creates the dialog and shows it. If the dialog is
     * still added, it reshows the existing Dialog without a new transaction. If it was dismissed,
     * it shows it again through the fragment manager. The target is set each time with request
     * code 0, so results return to onActivityResult.
     */
    private void navigateToChatWindow() {
        try {
            if (chatFragment == null) {
                chatFragment = ChatFragment.newInstance();
                chatFragment.setTargetFragment(this, 0);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            } else {
                if (chatFragment.isAdded()) {
                    chatFragment.setTargetFragment(this, 0);
                    chatFragment.getDialog().show();
                } else {
                    chatFragment.setTargetFragment(this, 0);
                    chatFragment.show(requireActivity().getSupportFragmentManager(), null);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets the host forward a back press to the presenter.
     */
    public void performBackAction() {
        presenter.performBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with data is handled. A "status" of true shows the minimized
        // bar; false or a missing extra shows the chat button again.
        if (data != null && getActivity() != null) {
            if (getActivity().RESULT_OK == resultCode) {
                Log.v("return", "Return from chat");
                Boolean returnStatus = data.getBooleanExtra("status", false);
                showChatMinimize(returnStatus);
            }
        }
    }
}
