/*
 * Connects CreatePinFragment's layout to its fields and click handlers. The constructor looks up
 * each view by id in the inflated source view and stores it on the fragment. It also attaches
 * debounced listeners that call the fragment's chat and close-popup handlers. unbind must come
 * after the constructor and may run only once; it clears the fragment's view fields and detaches
 * every listener, so neither side keeps the other alive after the fragment's view is gone.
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

public class CreatePinFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CreatePinFragment target;

  /**
   * Each of these view fields exists only so unbind can remove the listener; for btn_chat_yes and
   * btn_chat_no the fragment itself has no field at all.
   */
  private View chatBtnView;

  private View maximizeBtnView;

  private View closeChatView;

  private View btnChatYesView;

  private View btnChatNoView;

  public CreatePinFragment_ViewBinding(final CreatePinFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
    // view is not of the given class, and puts the quoted description in the message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.pinCodeView = Utils.findRequiredViewAsType(source, R.id.pinView, "field 'pinCodeView'", PinCodeView.class);
    target.pinSubTitle = Utils.findRequiredViewAsType(source, R.id.pin_subtitle, "field 'pinSubTitle'", TextView.class);
    target.pinTitle = Utils.findRequiredViewAsType(source, R.id.pin_title, "field 'pinTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'onChatService'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    chatBtnView = view;
    // DebouncingOnClickListener ignores clicks until the main thread runs the reset posted by the
    // previous click, so a fast double tap calls onChatService only once.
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
    // Bound for the click only, so no fragment field is set, but the view is still kept so unbind
    // can detach the listener.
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
    CreatePinFragment target = this.target;
    // Because target is nulled on the first call, a repeated unbind fails loudly instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.pinCodeView = null;
    target.pinSubTitle = null;
    target.pinTitle = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // Clearing the listener drops the view's reference to the anonymous class, which captures the
    // fragment.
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
