/*
 * Connects a LegalInfoFragment to its inflated layout. The constructor looks up views by id under
 * source, stores six of them in the fragment's fields and attaches click listeners that call nine
 * fragment methods. The nine clicked views are also kept in this object's own fields so that
 * unbind can detach their listeners later. Fields written into target are valid only between
 * construction and unbind, and unbind may run just once.
 */
package com.zennelio.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennelio.R;

public class LegalInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null value is also the flag that makes a second unbind fail.
   */
  private LegalInfoFragment target;

  /**
   * These nine fields keep each view that received a listener, because unbind needs the view
   * itself to detach it. Several of them, such as the back, legal terms, privacy, help and chat
   * confirm views, have no matching field on the fragment.
   */
  private View chatBtnView;

  private View maximizeBtnView;

  private View closeChatView;

  private View actionBackView;

  private View legalTermsView;

  private View privacyView;

  private View loginIssueView;

  private View btnChatYesView;

  private View btnChatNoView;

  /**
   * Every lookup is required. If the layout lacks an id, or a view is of the wrong class,
   * construction throws with the quoted description, such as "field 'twVersion'", in its message.
   */
  public LegalInfoFragment_ViewBinding(final LegalInfoFragment target, View source) {
    this.target = target;

    View view;
    target.twVersion = Utils.findRequiredViewAsType(source, R.id.tw_version, "field 'twVersion'", TextView.class);
    // A view that is both a field and a click target is found once and then cast. Its debouncing
    // listener drops taps that arrive before the main thread has finished handling the first one.
    view = Utils.findRequiredView(source, R.id.chatBtn, "field 'chatBtn' and method 'showChatScreen'");
    target.chatBtn = Utils.castView(view, R.id.chatBtn, "field 'chatBtn'", LinearLayout.class);
    chatBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showChatScreen();
      }
    });
    target.minimizeLayout = Utils.findRequiredViewAsType(source, R.id.minimized_view_layout, "field 'minimizeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.maximize_btn, "field 'maximize_btn' and method 'onActionmaximize'");
    target.maximize_btn = Utils.castView(view, R.id.maximize_btn, "field 'maximize_btn'", ImageView.class);
    maximizeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionmaximize();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_chat, "field 'close_chat' and method 'onActionCloseChat'");
    target.close_chat = Utils.castView(view, R.id.close_chat, "field 'close_chat'", ImageView.class);
    closeChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCloseChat();
      }
    });
    target.closePopupOverlay = Utils.findRequiredViewAsType(source, R.id.close_popup, "field 'closePopupOverlay'", LinearLayout.class);
    // From here on, the views are bound for clicks only. They are never cast, and the fragment
    // gets no field for them; only the view is kept here.
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onActionBack'");
    actionBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.legal_terms, "method 'onShowLegalTerms'");
    legalTermsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowLegalTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onShowPrivacyPolicies'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPrivacyPolicies();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_issue, "method 'showHelpScreen'");
    loginIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelpScreen();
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
    // The local copy lets this.target be nulled right away, which turns the null check into a
    // once-only guard.
    LegalInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields releases its hold on the old view tree while the fragment
    // object lives on.
    target.twVersion = null;
    target.chatBtn = null;
    target.minimizeLayout = null;
    target.maximize_btn = null;
    target.close_chat = null;
    target.closePopupOverlay = null;

    // Each anonymous listener captures target, so removing it cuts the path from a view back to
    // the fragment.
    chatBtnView.setOnClickListener(null);
    chatBtnView = null;
    maximizeBtnView.setOnClickListener(null);
    maximizeBtnView = null;
    closeChatView.setOnClickListener(null);
    closeChatView = null;
    actionBackView.setOnClickListener(null);
    actionBackView = null;
    legalTermsView.setOnClickListener(null);
    legalTermsView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    loginIssueView.setOnClickListener(null);
    loginIssueView = null;
    btnChatYesView.setOnClickListener(null);
    btnChatYesView = null;
    btnChatNoView.setOnClickListener(null);
    btnChatNoView = null;
  }
}
