/*
 * Binds an IntroFragment to its inflated layout. The constructor assigns eleven typed view fields
 * and wires btn_chat_yes and btn_chat_no to the fragment's @OnClick methods; unbind clears those
 * fields and the two listeners. IntroFragment wires its other taps itself in onCreateView. unbind
 * may run once; a second call throws.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class IntroFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so a repeat call sees null and throws.
   */
  private IntroFragment target;

  /**
   * The two stored views are the only ones given listeners here, kept so unbind can detach them.
   */
  private View view7f090078;

  private View view7f090077;

  public IntroFragment_ViewBinding(final IntroFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the given class; the string
    // names the field in that message.
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.logoText = Utils.findRequiredViewAsType(source, R.id.tw_logo_text, "field 'logoText'", TextView.class);
    target.legalInformationLink = Utils.findRequiredViewAsType(source, R.id.login_link, "field 'legalInformationLink'", TextView.class);
    target.btnLayout = Utils.findRequiredViewAsType(source, R.id.content_intro, "field 'btnLayout'", LinearLayout.class);
    target.minimizeLayout = Utils.findRequiredViewAsType(source, R.id.minimized_view_layout, "field 'minimizeLayout'", LinearLayout.class);
    target.chatBtn = Utils.findRequiredViewAsType(source, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    target.maximize_btn = Utils.findRequiredViewAsType(source, R.id.maximize_btn, "field 'maximize_btn'", ImageView.class);
    target.close_chat = Utils.findRequiredViewAsType(source, R.id.close_chat, "field 'close_chat'", ImageView.class);
    target.closePopupOverlay = Utils.findRequiredViewAsType(source, R.id.close_popup, "field 'closePopupOverlay'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_chat_yes, "method 'onActionCloseChatYes'");
    view7f090078 = view;
    // Debounced: a tap that arrives before clicks are re-enabled after the previous one is
    // dropped, so one double tap does not run the handler twice.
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
    IntroFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.logo = null;
    target.logoText = null;
    target.legalInformationLink = null;
    target.btnLayout = null;
    target.minimizeLayout = null;
    target.chatBtn = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;
    target.progressBar = null;

    // Detaching the listeners ends the anonymous classes' hold on the fragment.
    view7f090078.setOnClickListener(null);
    view7f090078 = null;
    view7f090077.setOnClickListener(null);
    view7f090077 = null;
  }
}
