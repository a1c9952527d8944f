/*
 * Drives the login screen as the view side of a presenter: it collects a user name and password,
 * enables the login button only when both are non-empty, and passes them to the injected
 * presenter, which calls back through the contract methods to show loading, errors, blocked-user
 * and wrong-app dialogs, the sign-up panel or the terms view, or to move on to EtradeActivity.
 * ButterKnife binds the views in onCreateView, the presenter is injected in onCreate and attached
 * in onViewCreated, and the callbacks rely on that order. A chat dialog is opened with this
 * fragment as its target and reports back through onActivityResult whether to show the minimized
 * bar. Blocked-user and sign-up texts are each built as one string whose clickable, underlined and
 * bold ranges are computed from the lengths of their parts.
 */
package com.zennelio.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.zennelio.R;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.SignupContentModel;
import com.zennelio.model.UserBlockedInfo;
import com.zennelio.model.WrongCredModel;
import com.zennelio.presenter.LoginPresenter;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.LoginContract;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.HelpActivity;
import com.zennelio.view.activity.LegalInfoActivity;

import javax.inject.Inject;

public class LoginFragment extends BaseFragment implements LoginContract.View {

    /**
     * Filled by the injection in onCreate, so it is non-null from then on and ready for
     * onViewCreated and the click handlers.
     */
    @Inject
    LoginPresenter presenter;
    /**
     * Kept across openings so the same chat dialog instance is reused; null until the chat is
     * first opened.
     */
    private ChatFragment chatFragment;
    @BindView(R.id.chatBtn)
    LinearLayout chatBtn;
    @BindView(R.id.minimized_view_layout)
    LinearLayout minimizeLayout;
    @BindView(R.id.maximize_btn)
    ImageView maximize_btn;
    @BindView(R.id.close_chat)
    ImageView close_chat;
    @BindView(R.id.close_popup)
    LinearLayout closePopupOverlay;
    @BindView(R.id.action_legal_info)
    ImageView legalInfo;
    @BindView(R.id.forgot_password_link)
    TextView forgotPasswordLink;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.login_progress)
    ProgressBar progressBar;
    @BindView(R.id.textinput_username)
    TextInputLayout usernameInputLayout;
    @BindView(R.id.textinput_password)
    TextInputLayout passwordInputLayout;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;

    @BindView(R.id.login_content_footer)
    TextView loginContentFooter;
    @BindView(R.id.login_content_desc)
    TextView loginContentDesc;
    @BindView(R.id.login_content_title)
    TextView loginContentTitle;
    @BindView(R.id.login_content_tooltip)
    TextView loginContentTooltip;
    @BindView(R.id.btn_register_new)
    Button btnRegister;
    @BindView(R.id.registerLayout)
    LinearLayout registerLayout;
    @BindView(R.id.logo_layout)
    RelativeLayout logoLayout;

    /**
     * Null until showSignUpLayout runs; onRegister and the footer link check it before use.
     */
    private SignupContentModel signupModel;

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Shows the yes/no overlay that asks whether to close the chat; the answer arrives through
     * onActionCloseChatYes or onActionCloseChatNo.
     */
    private void showChatClosePopup() {
        closePopupOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * True swaps the chat button for the minimized-chat bar; false restores the chat button and
     * hides the bar, so exactly one of the two is visible after each call.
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
     * Three cases: first use creates the dialog; if it is still added to the fragment manager,
     * only its hidden dialog is shown again, which keeps its state; otherwise the kept instance is
     * shown anew. Each branch sets this fragment as target with request code 101, so the result
     * comes back through onActivityResult. Any exception is swallowed, so a failure leaves the
     * screen unchanged.
     */
    private void navigateToChatWindow() {
        try {
            if (chatFragment == null) {
                chatFragment = ChatFragment.newInstance();
                chatFragment.setTargetFragment(this, 101);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            } else if (chatFragment.isAdded()) {
                chatFragment.setTargetFragment(this, 101);
                chatFragment.getDialog().show();
            } else {
                chatFragment.setTargetFragment(this, 101);
                chatFragment.show(requireActivity().getSupportFragmentManager(), null);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void navigateToEtrade() {
        // Skipped when the fragment is detached, as requireActivity would throw then.
        if (getActivity() != null) {
            Intent intent = new Intent(requireActivity(), EtradeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing the hosting activity takes the login screen off the back stack, so
            // pressing back from EtradeActivity does not return here.
            requireActivity().finish();
        }
    }

    /**
     * Opens the help screen with a slide animation; it is reached from the forgot-password link
     * and from the get-help buttons of the error dialogs. Failures are only logged.
     */
    private void navigateToInfo() {
        try {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    private void navigateToLegalInfo() {
        try {
            Intent intent = new Intent(getActivity(), LegalInfoActivity.class);
            startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    /**
     * Delegates back handling to the presenter rather than deciding here.
     */
    public void performBackAction() {
        presenter.performBack();
    }

    /**
     * Loading on: FLAG_NOT_TOUCHABLE makes the whole window ignore touches, and the login button
     * is disabled while the spinner shows. Loading off: the flag is cleared and
     * isLoginDetailsEntered decides the button state again, so it stays disabled if a field was
     * emptied, instead of being enabled unconditionally.
     */
    @Override
    public void setShowLoadingUi(boolean showLoadingUi) {
        try {
            if (getActivity() != null) {
                Window window = getActivity().getWindow();
                if (showLoadingUi) {
                    if (window != null) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    btnLogin.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    isLoginDetailsEntered();
                    progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored)

        {

        }
    }

    /**
     * Marks only one field: if the user name is empty it gets the error, and the password gets it
     * only when the user name is filled. With both empty, only the user name is marked. The text
     * watchers clear these errors on the next edit.
     */
    @Override
    public void onEmptyfield() {
        if (etUsername.getText().toString().isEmpty()) {
            usernameInputLayout.setError(getString(R.string.empty_field_text)); //Set error message for username field
        } else {
            passwordInputLayout.setError(getString(R.string.empty_field_text)); //Set error message for password field
        }
    }

    /**
     * Builds one text from message1, message2, phone text, mail title and mail text, with the
     * phone and mail parts clickable, underlined and bold. The passed model is changed first so
     * that the separators become part of message1 and mailTitle, and the later length sums include
     * them.
     */
    @Override
    public void showCentralBlockedUserPopup(UserBlockedInfo blockinfo) {
        blockinfo.setMessage1(blockinfo.getMessage1() + "\n\n");
        blockinfo.setMailTitle(" " + blockinfo.getMailTitle());
        try {
            Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.blockeduser_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // With message1 "Hi" (4 characters after the two line breaks), message2 "Call " (5)
            // and phone text "123" (3), the phone range runs from 9 to 12; the mail range starts
            // after those 12 plus the mail title, which now includes its leading space.
            SpannableString content = new SpannableString(blockinfo.getMessage1() + blockinfo.getMessage2() + blockinfo.getPhoneText()
                    + blockinfo.getMailTitle() + blockinfo.getMailText());

            ClickableSpan phone = new ClickableSpan() {
                public void onClick(View textView) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    // Uri.encode escapes characters of the number that would otherwise be read as
                    // URI syntax before it goes to the dialer.
                    dialIntent.setData(Uri.parse("tel:" + Uri.encode(blockinfo.getPhoneNo())));
                    startActivity(dialIntent);

                }
            };

            ClickableSpan email = new ClickableSpan() {

                public void onClick(View textView) {
                    try {
                        Intent Email = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL takes an array of addresses; the message/rfc822 type lets
                        // the chooser offer mail apps.
                        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{blockinfo.getMailId()});
                        Email.setType("message/rfc822");
                        startActivity(Email);

                    } catch (Exception e) {
                        Log.v("Error", "Email error");
                    }
                }
            };

            // Each range is start to start plus the length of its part, so the order of the parts
            // in the string above must match the order of the sums here. A null part would already
            // have printed as text above but throws here, and the catch then skips the dialog.
            content.setSpan(phone, blockinfo.getMessage1().length() + blockinfo.getMessage2().length(), +blockinfo.getMessage1().length() + blockinfo.getMessage2().length() + blockinfo.getPhoneText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), blockinfo.getMessage1().length() + blockinfo.getMessage2().length(), +blockinfo.getMessage1().length() + blockinfo.getMessage2().length() + blockinfo.getPhoneText().length(), 0);
            content.setSpan(new StyleSpan(Typeface.BOLD), blockinfo.getMessage1().length() + blockinfo.getMessage2().length(), +blockinfo.getMessage1().length() + blockinfo.getMessage2().length() + blockinfo.getPhoneText().length(), 0);
            content.setSpan(email, blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailTitle().length(), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailTitle().length() + blockinfo.getMailText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailTitle().length(), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailTitle().length() + blockinfo.getMailText().length(), 0);
            content.setSpan(new StyleSpan(Typeface.BOLD), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailTitle().length(), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailTitle().length() + blockinfo.getMailText().length(), 0);

            TextView blockedMsg = dialog.findViewById(R.id.block_content);
            blockedMsg.setText(content);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            blockedMsg.setMovementMethod(LinkMovementMethod.getInstance());

            ImageView close = dialog.findViewById(R.id.close);
            TextView title = dialog.findViewById(R.id.block_title);
            title.setText(blockinfo.getTitle());
            close.setOnClickListener(view -> {
                dialog.dismiss();
            });
            // Not cancelable, so back or an outside tap cannot close it; only the close icon
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    @Override
    public void showResetPasswordPage() {
        try {
            String userid = "&userid=" + Uri.encode(getCredentials().getUserName());
            WebViewFragment webViewFragment = WebViewFragment.newInstance("https://www.shop.example/b2bstorefront/resetPassword?channelmobile=true" + userid, true, R.string.reset_my_password, 2);
            webViewFragment.show(requireActivity().getSupportFragmentManager(), null);
        } catch (Exception ignored) {

        }
    }

    /**
     * The stored user value is an encrypted string; it is decrypted with the "user" label and then
     * parsed back into LoginCredentials by Mapping.
     */
    private LoginCredentials getCredentials() {
        String encryStr = new SharedPrefsUtils(getContext()).getUser();
        return Mapping.unStringifyUser(new EncryptData().decryptInput("user", encryStr));
    }

    /**
     * Without a usable mail id and mail text (either null or empty), the text is message1, a line
     * break and the phone text; otherwise message2 and the mail text follow, each after another
     * line break. Only the phone span is always set; the mail span is set under the same condition
     * as the longer text, so the two checks must stay in step.
     */
    @Override
    public void showBlockedUserPopup(UserBlockedInfo blockinfo) {
        try {
            Dialog dialog = new Dialog(getContext(), R.style.Theme_Dialog);
            dialog.setContentView(R.layout.blockeduser_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            SpannableString content;
            if ((blockinfo.getMailId() == null || blockinfo.getMailText() == null) || (blockinfo.getMailId().isEmpty() || blockinfo.getMailText().isEmpty())) {
                content = new SpannableString(blockinfo.getMessage1() + "\n" + blockinfo.getPhoneText());
            } else {
                content = new SpannableString(blockinfo.getMessage1() + "\n" + blockinfo.getPhoneText()
                        + "\n" + blockinfo.getMessage2() + "\n" + blockinfo.getMailText());
            }

            ClickableSpan phone = new ClickableSpan() {
                public void onClick(View textView) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + Uri.encode(blockinfo.getPhoneNo())));
                    startActivity(dialIntent);

                }
            };

            ClickableSpan email = new ClickableSpan() {

                public void onClick(View textView) {
                    try {
                        Intent Email = new Intent(Intent.ACTION_SEND);
                        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{blockinfo.getMailId()});
                        Email.setType("message/rfc822");
                        startActivity(Email);

                    } catch (Exception e) {
                        Log.v("Error", "Email error");
                    }
                }
            };

            // The +1 skips the line break after message1. With message1 of 10 characters and phone
            // text of 8, the phone range is 11 to 19.
            content.setSpan(phone, blockinfo.getMessage1().length() + 1, +blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), blockinfo.getMessage1().length() + 1, +blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + 1, 0);
            content.setSpan(new StyleSpan(Typeface.BOLD), blockinfo.getMessage1().length() + 1, +blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + 1, 0);

            //for email
            if ((blockinfo.getMailId() != null && blockinfo.getMailText() != null) && (!blockinfo.getMailId().isEmpty() && !blockinfo.getMailText().isEmpty())) {
                // The +3 counts the three line breaks before the mail text. Continuing the example
                // with message2 of 6 and mail text of 12 characters: break at 19, message2 at 20
                // to 25, break at 26, so the mail range is 27 to 39.
                content.setSpan(email, blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + 3, blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailText().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new UnderlineSpan(), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + 3, blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailText().length() + 3, 0);
                content.setSpan(new StyleSpan(Typeface.BOLD), blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + 3, blockinfo.getMessage1().length() + blockinfo.getPhoneText().length() + blockinfo.getMessage2().length() + blockinfo.getMailText().length() + 3, 0);
            }

            TextView blockedMsg = dialog.findViewById(R.id.block_content);
            blockedMsg.setText(content);
            blockedMsg.setMovementMethod(LinkMovementMethod.getInstance());

            ImageView close = dialog.findViewById(R.id.close);
            TextView title = dialog.findViewById(R.id.block_title);
            title.setText(blockinfo.getTitle());
            close.setOnClickListener(view -> {
                dialog.dismiss();
            });
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    /**
     * The message is parsed as HTML, so markup in it is rendered as formatting. Try again only
     * closes the dialog; get help opens the help screen.
     */
    @Override
    public void showWrongUserPopup(WrongCredModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml(model.getMessage()))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.try_again), (dialog, id) -> {
                    dialog.cancel();
                })
                .setNegativeButton(getString(R.string.get_help), (dialog, id) -> {
                    navigateToInfo();
                });

        builder.create().show();
    }

    /**
     * Error code 0 selects the connection-error text; any other code gets the general
     * login-problem text. Both dialogs have the same title and buttons and cannot be cancelled by
     * back.
     */
    @Override
    public void onError(int errorCode) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (errorCode == 0) {
                    builder.setTitle(getString(R.string.trouble_logging_in))
                            .setMessage(getString(R.string.connection_error))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.try_again), (dialog, id) -> {
                                dialog.cancel();
                            })
                            .setNegativeButton(getString(R.string.get_help), (dialog, id) -> {
                                navigateToInfo();
                            });
                } else {
                    builder.setTitle(getString(R.string.trouble_logging_in))
                            .setMessage(getString(R.string.problems_to_log_in_text))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.try_again), (dialog, id) -> {
                                dialog.cancel();
                            })
                            .setNegativeButton(getString(R.string.get_help), (dialog, id) -> {
                                navigateToInfo();
                            });
                }

                builder.create().show();
            }
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e));
        }
    }

    @Override
    public void onError(int code, String errorMessage) {
        try {
            String message;

            // The text shown is picked by what the error message contains, and the first match wins.
            // A string matching neither case gets the English text. A null message throws, and the
            // swallowed exception means no dialog appears.
            if (errorMessage.contains("M\u00e9xico")) {
                message = "";
            } else if (errorMessage.contains("brazil")) {
                message = "Olá, você está tentando entrar em um App que não pertence ao seu usuário.";
            } else {
                message = "This does not seem to be the right App for you.";
            }

            // The message is chosen before this check, so a detached fragment simply shows
            // nothing.
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.wrong_user_header))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("Ok", (dialog, id) -> {
                            dialog.cancel();
                        });
                builder.create().show();
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * The flags can only make the register block and the footer visible, never hide them again.
     * The model is stored before updateSignupContent, which reads it from the field.
     */
    @Override
    public void showSignUpLayout(SignupContentModel signupModel) {
        this.signupModel = signupModel;

        if (signupModel.getSignUpExFlag()) {
            registerLayout.setVisibility(View.VISIBLE);
        }
        if (signupModel.getSignUpNewFlag()) {
            loginContentFooter.setVisibility(View.VISIBLE);
        }
        updateSignupContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before super's view lifecycle steps reach onCreateView and onViewCreated,
        // which both use the presenter.
        getComponent(EtradeComponent.class).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Touches are discarded while another visible window covers this view.
        view.setFilterTouchesWhenObscured(true);
        ButterKnife.bind(this, view);
        NotificationManager notificationManager = (NotificationManager) getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, each time the login view is created.
        notificationManager.cancelAll();
        forgotPasswordLink.setPaintFlags(forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Starts disabled because both fields start empty; the watchers below enable it once both
        // have text.
        btnLogin.setEnabled(false);
        // Setting a listener, even null, marks the overlay clickable, so taps on it are consumed
        // instead of reaching the views under it.
        closePopupOverlay.setOnClickListener(null);

        etUsername.addTextChangedListener(new TextWatcher() {
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                String str = etUsername.getText().toString();
                len = str.replaceAll("[./-]", "").length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit clears the error set by onEmptyfield.
                usernameInputLayout.setErrorEnabled(false);
            }

            public void afterTextChanged(Editable edt) {
                // Run after every edit so the button state always follows the current contents of
                // both fields.
                isLoginDetailsEntered();
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordInputLayout.setErrorEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isLoginDetailsEntered();
            }
        });
        // The chat button is shown if either chat setting is on; if reading the preferences fails,
        // it keeps its layout default.
        try {
            SharedPrefsUtils sharedPrefsUtils = new SharedPrefsUtils(getContext());
            if (sharedPrefsUtils.getChatBot() || sharedPrefsUtils.getWebChatBot()) {
                chatBtn.setVisibility(View.VISIBLE);
            } else {
                chatBtn.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
        return view;
    }

    /**
     * Each text is applied only when non-null, so missing values keep the layout defaults. The
     * footer is set only when text3 and text4 are both present: text4 becomes a white, underlined
     * link to the new-sign-up form, and a help icon after it toggles the tooltip.
     */
    private void updateSignupContent() {
        try {
            if (signupModel.getSignUpTextTitle() != null) loginContentTitle.setText(signupModel.getSignUpTextTitle());
            if (signupModel.getSignUpText1() != null) loginContentDesc.setText(signupModel.getSignUpText1());
            if (signupModel.getSignUpText2() != null) btnRegister.setText(signupModel.getSignUpText2());
            if (signupModel.getSignUpToolTip() != null) loginContentTooltip.setText(signupModel.getSignUpToolTip());
            if (signupModel.getSignUpText3() != null && signupModel.getSignUpText4() != null) {
                // The two trailing spaces give a gap and one character for the icon to replace.
                // With text3 "New? " (5) and text4 "Sign up" (7), the link covers 5 to 12, the
                // first space stays at 12, and the icon takes 13 to 14.
                SpannableString content = new SpannableString(signupModel.getSignUpText3() + signupModel.getSignUpText4() + "  ");
                ClickableSpan tooltipClicked = new ClickableSpan() {
                    public void onClick(View textView) {
                        // Each tap on the icon flips the tooltip between visible and gone.
                        if (loginContentTooltip.getVisibility() == View.VISIBLE) {
                            loginContentTooltip.setVisibility(View.GONE);
                        } else {
                            loginContentTooltip.setVisibility(View.VISIBLE);
                        }
                    }
                };

                ClickableSpan formClicked = new ClickableSpan() {
                    public void onClick(View textView) {
                        try {
                            if (signupModel != null) {
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                                CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(requireContext(), Uri.parse(signupModel.getSignUpNewFormLink()));
                            }
                        } catch (Exception e) {
                            Log.e("Error", String.valueOf(e));
                        }
                    }

                    // Overrides the default link styling so the link is drawn white; without
                    // setting underlineText here, the underline comes from the separate
                    // UnderlineSpan.
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.WHITE);
                    }
                };
                int fistCount = signupModel.getSignUpText3().length() + signupModel.getSignUpText4().length();
                content.setSpan(formClicked, signupModel.getSignUpText3().length(), fistCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setSpan(new UnderlineSpan(), signupModel.getSignUpText3().length(), signupModel.getSignUpText3().length() + signupModel.getSignUpText4().length(), 0);
                content.setSpan(new ImageSpan(getContext(), R.drawable.help_icon), signupModel.getSignUpText3().length() + signupModel.getSignUpText4().length() + 1, signupModel.getSignUpText3().length() + signupModel.getSignUpText4().length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                content.setSpan(tooltipClicked, signupModel.getSignUpText3().length() + signupModel.getSignUpText4().length() + 1, signupModel.getSignUpText3().length() + signupModel.getSignUpText4().length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                loginContentFooter.setText(content);
                loginContentFooter.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception e) {
            // e.getMessage() can be null, which Log.e does not accept as a message.
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Enabled only when both fields have at least one character; the button's background and text
     * style are swapped to match, so appearance and state stay in step.
     */
    private void isLoginDetailsEntered() {
        if (etUsername.getText().length() <= 0 || etPassword.getText().length() <= 0) {
            btnLogin.setEnabled(false);
            btnLogin.setBackgroundResource(R.drawable.btn_gray_round);
            btnLogin.setTextAppearance(getActivity(), R.style.EtradeBtnDisable);
        } else {
            btnLogin.setEnabled(true);
            btnLogin.setBackgroundResource(R.drawable.btn_green_square);
            btnLogin.setTextAppearance(getActivity(), R.style.EtradeBtnGreen);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is attached before the sign-up check so the results of that check have a
        // view to go to.
        presenter.setView(this);
        presenter.checkUserSignup();
    }


    /**
     * The forgot-password link opens the help screen, not the reset page.
     */
    @OnClick(R.id.forgot_password_link)
    void onForgotPassword() {
        navigateToInfo();
    }

    @OnClick(R.id.action_legal_info)
    void onFShowLegalInfo() {
        navigateToLegalInfo();
    }

    /**
     * Hides the keyboard, then passes the raw field texts to the presenter; validation and the
     * outcome come back through the contract callbacks.
     */
    @OnClick(R.id.btn_login)
    void onLogin() {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            presenter.startLogin(etUsername.getText().toString(), etPassword.getText().toString());
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
        }
    }

    /**
     * Opens the sign-up form for existing customers in a Custom Tab tinted with the primary color;
     * does nothing until showSignUpLayout has supplied the model.
     */
    @OnClick(R.id.btn_register_new)
    void onRegister() {
        try {
            if (signupModel != null){
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(requireContext(), Uri.parse(signupModel.getSignUpExFormLink()));
            }
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e));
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
     * Confirms closing: hides the overlay, brings back the chat button and dismisses the dialog.
     * The instance is kept, so the next open goes through the show-anew branch of
     * navigateToChatWindow.
     */
    @OnClick(R.id.btn_yes_action)
    void onActionCloseChatYes() {
        closePopupOverlay.setVisibility(View.GONE);
        showChatMinimize(false);
        if (chatFragment != null) {
            chatFragment.dismiss();
        }
    }

    @OnClick(R.id.btn_no_action)
    void onActionCloseChatNo() {
        closePopupOverlay.setVisibility(View.GONE);
    }

    /**
     * The switch has only a default case, so any request code with RESULT_OK and non-null data is
     * handled as the chat result. A true "status" extra shows the minimized bar; false or a
     * missing extra restores the chat button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || getActivity() == null)
            return;
        else
            switch (requestCode) {
                default:
                    if (Activity.RESULT_OK == resultCode) {
                        Log.v("return", "Return from chat");
                        //We got back the result from the dialog
                        Boolean status = data.getBooleanExtra("status", false);
                        showChatMinimize(status);
                    }
                    break;
            }

    }
    @Override
    public void showtacView() {
        // Shown with the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        TACFragment termsFragment = TACFragment.newInstance(true);
        termsFragment.show(getChildFragmentManager(), null);
    }
}
