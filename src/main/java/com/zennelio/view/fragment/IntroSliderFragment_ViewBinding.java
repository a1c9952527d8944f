/*
 * Looks up the fragment's pager, enter button and loading overlay in the inflated view and stores
 * them in its fields, throwing if any id is missing from the layout. The enter button also gets a
 * click listener that calls onActionEnterBtn. unbind clears the fields and the listener, and a
 * second call throws IllegalStateException because target is nulled on the first.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class IntroSliderFragment_ViewBinding implements Unbinder {
  private IntroSliderFragment target;

  /**
   * Kept so that unbind can detach the click listener from the same button.
   */
  private View view7f09007a;

  @UiThread
  public IntroSliderFragment_ViewBinding(final IntroSliderFragment target, View source) {
    this.target = target;

    View view;
    target.slider_viewPager = Utils.findRequiredViewAsType(source, R.id.slider_viewPager, "field 'slider_viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_enter, "field 'slider_enterBtn' and method 'onActionEnterBtn'");
    target.slider_enterBtn = Utils.castView(view, R.id.btn_enter, "field 'slider_enterBtn'", Button.class);
    view7f09007a = view;
    // The debouncing listener collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionEnterBtn();
      }
    });
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroSliderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider_viewPager = null;
    target.slider_enterBtn = null;
    target.loadingOverlay = null;

    view7f09007a.setOnClickListener(null);
    view7f09007a = null;
  }
}
