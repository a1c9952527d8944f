/*
 * Looks up EtradeFragment's web view, loading overlays, blur view, toolbar and header views in the
 * inflated layout and stores them on the fragment. unbind later nulls them all. No click listeners
 * are attached here, so unbind has nothing to detach, and it throws if it is called a second time.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennelio.R;

public class EtradeFragment_ViewBinding implements Unbinder {
  private EtradeFragment target;

  public EtradeFragment_ViewBinding(EtradeFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if its id is missing or the view has another type,
    // so binding fails at once on a layout that lacks any of these ids.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", RelativeLayout.class);
    target.loading_layoutOverlay = Utils.findRequiredViewAsType(source, R.id.loading_layout_overlay, "field 'loading_layoutOverlay'", RelativeLayout.class);
    // Uses findRequiredView with no class check, so any View type satisfies this field.
    target.blru_view = Utils.findRequiredView(source, R.id.blur, "field 'blru_view'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.text_url = Utils.findRequiredViewAsType(source, R.id.text_url, "field 'text_url'", TextView.class);
    target.image_back = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'image_back'", ImageView.class);
  }

  @Override
  public void unbind() {
    EtradeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.loadingOverlay = null;
    target.loading_layoutOverlay = null;
    target.blru_view = null;
    target.toolbar = null;
    target.text_url = null;
    target.image_back = null;
  }
}
