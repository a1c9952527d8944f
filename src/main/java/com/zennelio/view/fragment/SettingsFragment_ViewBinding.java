/*
 * Binds SettingsFragment's layout views to its fields and sends clicks on five views to its
 * methods, then undoes it all in unbind. Every id is a required lookup, so a missing view or a
 * wrong type throws in the constructor, with the quoted field or method name in the message. Views
 * that get listeners are also kept in fields here so unbind can detach them. Clearing target first
 * makes a second unbind throw.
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

import com.zennelio.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
   */
  private SettingsFragment target;

  /**
   * This and the next four fields exist only so unbind can remove the click listeners.
   */
  private View chatBtnView;

  private View maximizeBtnView;

  private View closeChatView;

  private View btnChatYesView;

  private View btnChatNoView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    target.actionBack = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'actionBack'", ImageView.class);
    target.usePin = Utils.findRequiredViewAsType(source, R.id.use_pin, "field 'usePin'", TextView.class);
    target.useFingerprint = Utils.findRequiredViewAsType(source, R.id.use_fingerprint, "field 'useFingerprint'", TextView.class);
    target.resetPin = Utils.findRequiredViewAsType(source, R.id.reset_pin, "field 'resetPin'", TextView.class);
    target.switchUser = Utils.findRequiredViewAsType(source, R.id.switch_user, "field 'switchUser'", TextView.class);
    target.twVersion = Utils.findRequiredViewAsType(source, R.id.tw_version, "field 'twVersion'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
    View view;
    // One lookup serves both the chatBtn field and the onChatService click, so the description
    // names both.
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'onChatService'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    chatBtnView = view;
    // Debouncing drops a second click that arrives before the first has been handled, so rapid
    // taps do not open the chat twice.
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
    // The yes and no buttons have no fields in the fragment; they are looked up only to receive
    // clicks.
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
    SettingsFragment target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBack = null;
    target.usePin = null;
    target.useFingerprint = null;
    target.resetPin = null;
    target.switchUser = null;
    target.twVersion = null;
    target.progressBar = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // Removing the listeners drops their references to the fragment held by the views.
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
