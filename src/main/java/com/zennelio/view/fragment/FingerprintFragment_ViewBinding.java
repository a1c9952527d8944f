/*
 * Connects FingerprintFragment's layout to its fields and click handlers. The constructor finds
 * the fingerprint icon, the description text, the progress bar and the chat views, and stores them
 * on the fragment. It attaches debounced listeners for chat, settings, cancel and the close-chat
 * confirmation buttons, each calling the matching fragment method. unbind must run once, after
 * construction; it nulls the fragment's view fields and detaches all seven listeners.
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

public class FingerprintFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here makes any later unbind throw.
   */
  private FingerprintFragment target;

  /**
   * Views kept only so unbind can remove their listeners; action_settings, cancel_btn,
   * btn_chat_yes and btn_chat_no are bound for clicks only and have no fragment field.
   */
  private View chatBtnView;

  private View maximizeBtnView;

  private View closeChatView;

  private View actionSettingsView;

  private View cancelBtnView;

  private View btnChatYesView;

  private View btnChatNoView;

  public FingerprintFragment_ViewBinding(final FingerprintFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, with the quoted description in its message, when the id is
    // missing or the view is not an ImageView.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.fingerprint_icon, "field 'mIcon'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.fingerprint_description, "field 'mErrorTextView'", TextView.class);
    // The progressBar field is looked up by R.id.login_progress, not by R.id.progressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'onChatService'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    chatBtnView = view;
    // Debounced: repeated taps before the main thread resets the shared flag are dropped, so
    // onChatService runs once per burst.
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
    // Method-only binding, so a missing action_settings view still fails the whole binding.
    view = Utils.findRequiredView(source, R.id.action_settings, "method 'onOpenSettings'");
    actionSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancel'");
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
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
    FingerprintFragment target = this.target;
    // target is nulled below, so a second unbind fails here instead of working on stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mErrorTextView = null;
    target.progressBar = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // Removing each listener drops the anonymous class, and with it the captured fragment, from
    // the view.
    chatBtnView.setOnClickListener(null);
    chatBtnView = null;
    maximizeBtnView.setOnClickListener(null);
    maximizeBtnView = null;
    closeChatView.setOnClickListener(null);
    closeChatView = null;
    actionSettingsView.setOnClickListener(null);
    actionSettingsView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    btnChatYesView.setOnClickListener(null);
    btnChatYesView = null;
    btnChatNoView.setOnClickListener(null);
    btnChatNoView = null;
  }
}
