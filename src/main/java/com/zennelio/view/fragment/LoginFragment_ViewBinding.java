/*
 * Connects a LoginFragment to its layout. The constructor finds each view by id under source,
 * writes twenty views into the fragment's fields and attaches click listeners that call nine
 * fragment methods. The clicked views are also held in this object's fields so that unbind can
 * remove their listeners. Fields written into target are valid only between construction and
 * unbind, and unbind may run just once.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.zennelio.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private LoginFragment target;

  /**
   * Each of these nine fields keeps a view that received a click listener, because unbind needs
   * the view to detach it. The two chat confirm buttons have no matching fragment field.
   */
  private View btnLoginView;

  private View btnRegisterView;

  private View forgotPasswordLinkView;

  private View legalInfoView;

  private View chatBtnView;

  private View maximizeBtnView;

  private View closeChatView;

  private View btnChatYesView;

  private View btnChatNoView;

  /**
   * Every lookup is required, so a missing id or a wrong view class makes construction throw, with
   * the quoted description in the message. Lookups run in the order listed, so the first failure
   * leaves the fragment with only the earlier fields filled.
   */
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
    // The view is found once, cast to Button, then given a debouncing listener. That listener
    // ignores further taps until the main thread has handled the first one.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onLogin'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register_new, "field 'btnRegister' and method 'onRegister'");
    target.btnRegister = Utils.castView(view, R.id.btn_register_new, "field 'btnRegister'", Button.class);
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
    // No listener is attached to these views, so unbind only nulls their fields.
    target.usernameInputLayout = Utils.findRequiredViewAsType(source, R.id.textinput_username, "field 'usernameInputLayout'", TextInputLayout.class);
    target.passwordInputLayout = Utils.findRequiredViewAsType(source, R.id.textinput_password, "field 'passwordInputLayout'", TextInputLayout.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.logoLayout = Utils.findRequiredViewAsType(source, R.id.logo_layout, "field 'logoLayout'", RelativeLayout.class);
    target.registerLayout = Utils.findRequiredViewAsType(source, R.id.registerLayout, "field 'registerLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.forgot_password_link, "field 'forgotPasswordLink' and method 'onForgotPassword'");
    target.forgotPasswordLink = Utils.castView(view, R.id.forgot_password_link, "field 'forgotPasswordLink'", TextView.class);
    forgotPasswordLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
    target.loginContentTitle = Utils.findRequiredViewAsType(source, R.id.login_content_title, "field 'loginContentTitle'", TextView.class);
    target.loginContentDesc = Utils.findRequiredViewAsType(source, R.id.login_content_desc, "field 'loginContentDesc'", TextView.class);
    target.loginContentFooter = Utils.findRequiredViewAsType(source, R.id.login_content_footer, "field 'loginContentFooter'", TextView.class);
    target.loginContentTooltip = Utils.findRequiredViewAsType(source, R.id.login_content_tooltip, "field 'loginContentTooltip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_legal_info, "field 'legalInfo' and method 'onFShowLegalInfo'");
    target.legalInfo = Utils.castView(view, R.id.action_legal_info, "field 'legalInfo'", ImageView.class);
    legalInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFShowLegalInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'onChatService'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    chatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatService();
      }
    });
    view = Utils.findRequiredView(source, R.id.maximize_btn, "field 'maximize_btn' and method 'onActionMaximize'");
    target.maximize_btn = Utils.castView(view, R.id.maximize_btn, "field 'maximize_btn'", ImageView.class);
    maximizeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionMaximize();
      }
    });
    // Here the close icon calls showChatClosePopupView. The yes and no buttons further down then
    // call onActionCloseChatYes and onActionCloseChatNo.
    view = Utils.findRequiredView(source, R.id.close_chat, "field 'close_chat' and method 'showChatClosePopupView'");
    target.close_chat = Utils.castView(view, R.id.close_chat, "field 'close_chat'", ImageView.class);
    closeChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showChatClosePopupView();
      }
    });
    target.closePopupOverlay = Utils.findRequiredViewAsType(source, R.id.close_popup, "field 'closePopupOverlay'", LinearLayout.class);
    target.minimizeLayout = Utils.findRequiredViewAsType(source, R.id.minimized_view_layout, "field 'minimizeLayout'", LinearLayout.class);
    // This view is bound for clicks only, so it is never cast and the fragment gets no field for
    // it.
    view = Utils.findRequiredView(source, R.id.btn_chat_yes, "method 'onActionCloseChatYes'");
    btnChatYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChatYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_chat_no, "method 'onActionCloseChatNo'");
    btnChatNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChatNo();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy allows this.target to be nulled before the fields are cleared. That makes the
    // check a once-only guard: a second unbind throws IllegalStateException.
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling all twenty view fields lets the discarded view hierarchy be garbage-collected while
    // the fragment instance survives.
    target.progressBar = null;
    target.btnLogin = null;
    target.btnRegister = null;
    target.usernameInputLayout = null;
    target.passwordInputLayout = null;
    target.etUsername = null;
    target.etPassword = null;
    target.logoLayout = null;
    target.registerLayout = null;
    target.forgotPasswordLink = null;
    target.loginContentTitle = null;
    target.loginContentDesc = null;
    target.loginContentFooter = null;
    target.loginContentTooltip = null;
    target.legalInfo = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // Each anonymous listener holds target, so detaching it stops a view that is still referenced
    // elsewhere from keeping the fragment reachable. The view fields are then nulled for the same
    // reason.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    forgotPasswordLinkView.setOnClickListener(null);
    forgotPasswordLinkView = null;
    legalInfoView.setOnClickListener(null);
    legalInfoView = null;
    chatBtnView.setOnClickListener(null);
    chatBtnView = null;
    maximizeBtnView.setOnClickListener(null);
    maximizeBtnView = null;
    closeChatView.setOnClickListener(null);
    closeChatView = null;
    btnChatYesView.setOnClickListener(null);
    btnChatYesView = null;
    btnChatNoView.setOnClickListener(null);
    btnChatNoView = null;
  }
}
