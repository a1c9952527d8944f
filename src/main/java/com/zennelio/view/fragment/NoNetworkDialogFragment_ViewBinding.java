/*
 * Binds the try again link of a NoNetworkDialogFragment to onTryAgain through a debouncing click
 * listener, and keeps the view so unbind can remove that listener. unbind nulls target first and
 * throws if it is called a second time.
 */
package com.zennelio.view.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class NoNetworkDialogFragment_ViewBinding implements Unbinder {
  private NoNetworkDialogFragment target;

  private View tryAgainLinkView;

  public NoNetworkDialogFragment_ViewBinding(final NoNetworkDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.try_again_link, "method 'onTryAgain'");
    tryAgainLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgain();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tryAgainLinkView.setOnClickListener(null);
    tryAgainLinkView = null;
  }
}
