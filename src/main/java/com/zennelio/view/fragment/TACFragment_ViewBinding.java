/*
 * Binds a TACFragment to views under a root view with ButterKnife. The constructor stores the web
 * view, overlay, text view and accept button in the fragment's fields, and sends accept and cancel
 * clicks to onContinue and onCancel. unbind reverses this and can be called once.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class TACFragment_ViewBinding implements Unbinder {
  private TACFragment target;

  private View acceptView;

  private View cancelView;

  public TACFragment_ViewBinding(final TACFragment target, View source) {
    this.target = target;

    target.webview_tac = Utils.findRequiredViewAsType(source, R.id.webview_tac, "field 'webview_tac'", WebView.class);
    View view;
    // findRequiredView throws if the id is missing, so a layout without this button fails when it
    // is bound; castView then checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_tacaccept, "field 'btn_tacaccept' and method 'onContinue'");
    target.btn_tacaccept = Utils.castView(view, R.id.btn_tacaccept, "field 'btn_tacaccept'", Button.class);
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinue();
      }
    });
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", RelativeLayout.class);
    target.text_checkBox = Utils.findRequiredViewAsType(source, R.id.test_checkbox, "field 'text_checkBox'", TextView.class);
    // The cancel button gets a listener but no fragment field, so cancelView is its only reference
    // and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    TACFragment target = this.target;
    // A second call finds target null and throws, so the binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview_tac = null;
    target.btn_tacaccept = null;
    target.loadingOverlay = null;
    target.text_checkBox = null;

    acceptView.setOnClickListener(null);
    acceptView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
