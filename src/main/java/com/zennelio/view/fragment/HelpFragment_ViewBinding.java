/*
 * Binds a HelpFragment to its inflated layout. The constructor looks up each required view under
 * source, stores the typed ones in the fragment's fields, and routes taps on nine views to the
 * fragment's handler methods. Views that get a handler are also kept in this object's own fields,
 * so unbind can detach their listeners, drop the references and clear the fragment's fields too.
 * The constructor runs once per view hierarchy, and unbind may run only once after it.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class HelpFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled first in unbind, so a second unbind finds null and throws.
   */
  private HelpFragment target;

  /**
   * Each view field below holds one view that received a click listener, so unbind can clear it;
   * views bound only as fields are not kept here.
   */
  private View view7f090094;

  private View view7f090177;

  private View view7f0900a0;

  private View view7f090034;

  private View view7f09007d;

  private View view7f090076;

  private View view7f090079;

  private View view7f090078;

  private View view7f090077;

  public HelpFragment_ViewBinding(final HelpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'onChatService'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    view7f090094 = view;
    // Debounced listener: a tap that arrives before clicks are re-enabled after the previous one
    // is dropped, so one quick double tap does not run onChatService twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatService();
      }
    });
    view = Utils.findRequiredView(source, R.id.maximize_btn, "field 'maximize_btn' and method 'onActionMaximize'");
    target.maximize_btn = Utils.castView(view, R.id.maximize_btn, "field 'maximize_btn'", ImageView.class);
    view7f090177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionMaximize();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_chat, "field 'close_chat' and method 'showChatClosePopupView'");
    target.close_chat = Utils.castView(view, R.id.close_chat, "field 'close_chat'", ImageView.class);
    view7f0900a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showChatClosePopupView();
      }
    });
    // These two views get no listener, so they are only typed and assigned, not kept for unbind.
    target.closePopupOverlay = Utils.findRequiredViewAsType(source, R.id.close_popup, "field 'closePopupOverlay'", LinearLayout.class);
    target.minimizeLayout = Utils.findRequiredViewAsType(source, R.id.minimized_view_layout, "field 'minimizeLayout'", LinearLayout.class);
    // From here on the views carry only a handler; no fragment field receives them.
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onActionBack'");
    view7f090034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "method 'onResetPassword'");
    view7f09007d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onCallCustomerService'");
    view7f090076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallCustomerService();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_email, "method 'onEmaiCustomerService'");
    view7f090079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmaiCustomerService();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_chat_yes, "method 'onActionCloseChatYes'");
    view7f090078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChatYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_chat_no, "method 'onActionCloseChatNo'");
    view7f090077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChatNo();
      }
    });
  }

  @Override
  public void unbind() {
    HelpFragment target = this.target;
    // A second call, or a call after the target was cleared, throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // Each anonymous listener captures the fragment as target, so detaching it stops the views
    // from keeping the fragment reachable.
    view7f090094.setOnClickListener(null);
    view7f090094 = null;
    view7f090177.setOnClickListener(null);
    view7f090177 = null;
    view7f0900a0.setOnClickListener(null);
    view7f0900a0 = null;
    view7f090034.setOnClickListener(null);
    view7f090034 = null;
    view7f09007d.setOnClickListener(null);
    view7f09007d = null;
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f090079.setOnClickListener(null);
    view7f090079 = null;
    view7f090078.setOnClickListener(null);
    view7f090078 = null;
    view7f090077.setOnClickListener(null);
    view7f090077 = null;
  }
}
