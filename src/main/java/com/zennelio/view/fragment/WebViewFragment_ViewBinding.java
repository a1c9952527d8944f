/*
 * Binds a WebViewFragment to views under a root view with ButterKnife. The constructor stores two
 * web views, the header, the toolbar, the overlays and the image and layout controls in the
 * fragment's fields. It also attaches click listeners that call the fragment's handlers for close,
 * chat, maximize, close-chat and the yes and no answers of the close-chat popup. unbind reverses
 * this once: it drops the fragment reference, nulls every bound field and detaches all six
 * listeners.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  /**
   * Every view that gets a listener is also kept here, apart from any fragment field, so unbind
   * can detach its listener after the fragment fields are cleared.
   */
  private View closeView;

  private View chatBtnView;

  private View maximizeView;

  private View closeChatView;

  private View chatYesView;

  private View chatNoView;

  /**
   * target is final so the anonymous listeners can call it. Through them the views keep the
   * fragment reachable until unbind removes them.
   */
  public WebViewFragment_ViewBinding(final WebViewFragment target, View source) {
    this.target = target;

    target.webviewLegalTerms = Utils.findRequiredViewAsType(source, R.id.webview_legal_terms, "field 'webviewLegalTerms'", WebView.class);
    target.webviewResetPassword = Utils.findRequiredViewAsType(source, R.id.webview_reset_password, "field 'webviewResetPassword'", WebView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", CardView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", RelativeLayout.class);
    View view;
    // findRequiredView throws when the id is absent, so a missing view fails here, and the
    // description string names the field and method for that error; castView then checks the type.
    view = Utils.findRequiredView(source, R.id.action_close, "field 'actionClose' and method 'onActionBAckPressed'");
    target.actionClose = Utils.castView(view, R.id.action_close, "field 'actionClose'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // dispatched, so a quick double tap calls onActionBAckPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBAckPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'onChatkPressed'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    chatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatkPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.maximize_btn, "field 'maximize_btn' and method 'onActionMaximize'");
    target.maximize_btn = Utils.castView(view, R.id.maximize_btn, "field 'maximize_btn'", ImageView.class);
    maximizeView = view;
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
    // The yes and no buttons have no field on the fragment, so chatYesView and chatNoView are the
    // only references to them and are held for unbind.
    view = Utils.findRequiredView(source, R.id.btn_chat_yes, "method 'onActionCloseChatYes'");
    chatYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChatYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_chat_no, "method 'onActionCloseChatNo'");
    chatNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChatNo();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewFragment target = this.target;
    // A second call finds target null and throws, so the binding can be cleared only once. target
    // is cleared before the fields, so this check still holds if a later step throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webviewLegalTerms = null;
    target.webviewResetPassword = null;
    target.header = null;
    target.toolbar = null;
    target.loadingOverlay = null;
    target.actionClose = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.minimizeLayout = null;

    // The listeners are removed so the views no longer reference the fragment through the
    // anonymous listener classes.
    closeView.setOnClickListener(null);
    closeView = null;
    chatBtnView.setOnClickListener(null);
    chatBtnView = null;
    maximizeView.setOnClickListener(null);
    maximizeView = null;
    closeChatView.setOnClickListener(null);
    closeChatView = null;
    chatYesView.setOnClickListener(null);
    chatYesView = null;
    chatNoView.setOnClickListener(null);
    chatNoView = null;
  }
}
