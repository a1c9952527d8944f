/*
 * Connects a LoginPinFragment to its layout. The constructor finds views by id under source,
 * stores ten of them on the fragment and attaches click listeners that call six fragment methods:
 * the settings icon, the chat button and the chat window controls. The six clicked views are kept
 * here so unbind can detach their listeners. unbind then nulls every bound field and refuses a
 * second call.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.goldenpie.devs.pincodeview.PinCodeView;
import com.zennelio.R;

public class LoginPinFragment_ViewBinding implements Unbinder {
  private LoginPinFragment target;

  private View actionSettingsView;

  private View chatBtnView;

  private View maximizeBtnView;

  private View closeChatView;

  private View btnChatYesView;

  private View btnChatNoView;

  /**
   * Every lookup is required. A missing id, or a view of the wrong class such as pinView not being
   * a PinCodeView, makes construction throw with the field named in the message.
   */
  public LoginPinFragment_ViewBinding(final LoginPinFragment target, View source) {
    this.target = target;

    View view;
    target.loginPinTitle = Utils.findRequiredViewAsType(source, R.id.pin_title, "field 'loginPinTitle'", TextView.class);
    target.loginPinSubTitle = Utils.findRequiredViewAsType(source, R.id.pin_subtitle, "field 'loginPinSubTitle'", TextView.class);
    target.mLoginPinCodeView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'mLoginPinCodeView'", PinCodeView.class);
    // The settings view is found once and cast, so the same view is both the fragment field and
    // the listener owner. Its debouncing listener drops repeat taps that come before the first has
    // been handled.
    view = Utils.findRequiredView(source, R.id.action_settings, "field 'actionSettings' and method 'onOpenSettings'");
    target.actionSettings = Utils.castView(view, R.id.action_settings, "field 'actionSettings'", ImageView.class);
    actionSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSettings();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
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
    // The chat confirm buttons are click-only bindings with no fragment field.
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
    // The local copy lets this.target be nulled up front, which makes the check a once-only guard.
    LoginPinFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields releases the fragment's hold on the old view tree.
    target.loginPinTitle = null;
    target.loginPinSubTitle = null;
    target.mLoginPinCodeView = null;
    target.actionSettings = null;
    target.progressBar = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // The listeners capture target, so each one is removed to cut the path from a view back to the
    // fragment.
    actionSettingsView.setOnClickListener(null);
    actionSettingsView = null;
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
