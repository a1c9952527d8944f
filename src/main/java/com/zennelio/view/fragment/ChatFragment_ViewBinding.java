/*
 * Connects ChatFragment to its inflated layout. The constructor finds each required view by id,
 * stores it in the fragment's package-private fields and attaches debounced click listeners that
 * call the fragment's handler methods. References to the clickable views are kept here so that
 * unbind can detach their listeners and null the fragment's fields. A missing or wrongly typed
 * view makes the lookup throw, and unbind may run only once.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private ChatFragment target;

  /**
   * This view field and the five after it are kept only so unbind can remove the listeners set on
   * those views.
   */
  private View actionBackView;

  private View closeChatNewView;

  private View miniChatView;

  private View closeChatView;

  private View btnChatYesView;

  private View btnChatNoView;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    target.webview_chat = Utils.findRequiredViewAsType(source, R.id.webview_chat, "field 'webview_chat'", WebView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", RelativeLayout.class);
    target.closePopupOverlay = Utils.findRequiredViewAsType(source, R.id.close_popup, "field 'closePopupOverlay'", LinearLayout.class);
    View view;
    // This view is both a bound field and a click target. It is looked up once, cast for the
    // field, and then given its listener.
    view = Utils.findRequiredView(source, R.id.action_back, "field 'action_back' and method 'onActionBack'");
    target.action_back = Utils.castView(view, R.id.action_back, "field 'action_back'", ImageView.class);
    actionBackView = view;
    // The debouncing listener filters rapid repeat clicks before doClick reaches the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBack();
      }
    });
    target.relativeLayoutChatBot = Utils.findRequiredViewAsType(source, R.id.relative_chat_bot_header, "field 'relativeLayoutChatBot'", RelativeLayout.class);
    target.relativeLayoutWebChat = Utils.findRequiredViewAsType(source, R.id.relative_web_chat_header, "field 'relativeLayoutWebChat'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.close_chat_new, "method 'onActionBackChat'");
    closeChatNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBackChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.mini_chat, "method 'onActionMinimize'");
    miniChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionMinimize();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_chat, "method 'onActionClose'");
    closeChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClose();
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
  @CallSuper
  public void unbind() {
    // Reading and clearing target first makes a second call fail with IllegalStateException
    // instead of working on fields that are already null.
    ChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the destroyed view tree.
    target.webview_chat = null;
    target.loadingOverlay = null;
    target.closePopupOverlay = null;
    target.action_back = null;
    target.relativeLayoutChatBot = null;
    target.relativeLayoutWebChat = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    actionBackView.setOnClickListener(null);
    actionBackView = null;
    closeChatNewView.setOnClickListener(null);
    closeChatNewView = null;
    miniChatView.setOnClickListener(null);
    miniChatView = null;
    closeChatView.setOnClickListener(null);
    closeChatView = null;
    btnChatYesView.setOnClickListener(null);
    btnChatYesView = null;
    btnChatNoView.setOnClickListener(null);
    btnChatNoView = null;
  }
}
