/*
 * Intercepts WebView navigation. Each URL is lowercased, logged to a file and given a platform
 * cookie, then matched against an ordered chain of rules: mail and phone links, session timeout,
 * logout and login paths, messaging links, shelf audit and notification opt-in. Matching URLs are
 * handed to the view or presenter instead of being loaded. Page start shows the loader and re-arms
 * timeout handling. Page finish follows a redirect held by the presenter or hides the loader, then
 * adjusts the toolbar, may prompt for a rating and consumes a stored redirect URL.
 */
package com.zennelio.view.component;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.NotificationManagerCompat;

import com.zennelio.utils.FileUtils;
import com.zennelio.utils.NotificationEnableDialog;
import com.zennelio.view.EtradeContract;

import java.net.MalformedURLException;
import java.net.URL;

public class EtradeWebViewClient extends WebViewClient {
  
  private static final String PLATFORM_KEY = "platform=";
  private static final String PLATFORM_VALUE = "android_v";
  
  /**
   * First view
   */
  private boolean initialViewLoad = true;
  
  /**
   * Timeout flag
   */
  private boolean timeout = false;
  
  private EtradeContract.View mView;
  private EtradeContract.Presenter mPresenter;
  
  public EtradeWebViewClient(EtradeContract.View view, EtradeContract.Presenter presenter) {
    mView = view;
    mPresenter = presenter;
  }
  
  
  /**
   * It's auto called on url override
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // The whole URL, query included, is lowercased, so every rule below compares against lowercase
    // literals.
    String url = request.getUrl().toString().toLowerCase();
    return setActionFromUrl(view, url);
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // The string overload goes through the same routine, so both callback forms behave alike.
    url = url.toLowerCase();
    return setActionFromUrl(view, url);
  }
  
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    mView.onshowLoading(true);
    // Clearing the flag lets a later timeout URL trigger onTimeout again once a new page starts.
    timeout = false;
    mView.updateBottomNavButtomOnPageOpen(url);
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    if (initialViewLoad) {
      initialViewLoad = false;
    }
    try {
      // When the presenter flags a pending notification redirect, its stored URL is loaded and
      // both the flag and the URL are cleared so the next finish does not repeat it. The loader
      // stays visible for that new load. Otherwise the loader is hidden.
      if (mPresenter.getNotificationRedirect(url)) {
        mPresenter.setNotificationRedirect(false);
        view.loadUrl(mPresenter.getURL());
        mPresenter.setUrl("");
      } else {
        mView.onshowLoading(false);
      }
    } catch (Exception e) {
      Log.e("Error", e.getMessage());
    }
      
    // Each remaining step has its own try block, so a failure in one does not skip the others.
    try {
      mView.visiblityoftoolbar(!url.contains("https://www.heishop.mx/"), url);
    } catch (Exception e) {
    }
    try {
      if (url.contains("/orderConfirmation")) {
        mView.showRateApp();
      }
    } catch (Exception e) {
    }
    try {
      // After a page whose URL contains channelmobile finishes, a stored redirect URL is loaded
      // once and then cleared by saving an empty string. Null or empty means no redirect is
      // pending.
      if (url.contains("channelmobile")) {
        String redirectUrl = mView.getSharedPref().getRedirectUrl();
        if (redirectUrl != null && !redirectUrl.isEmpty()) {
          view.loadUrl(redirectUrl);
          mView.getSharedPref().preferencesRedirectUrl("");
        }
      }
    } catch (Exception e) {
    }
  }
  
  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
      String host, String realm) {
  }
  
  /**
   * Set cookies string
   *
   * @param url URL for the string
   */
  private void setCookies(String url) {
    CookieManager c_manager = CookieManager.getInstance();
    c_manager.setAcceptCookie(true);
    // The cookie is set on the exact URL being navigated to, with the value
    // "platform=android_vv2.8".
    c_manager.setCookie(url, PLATFORM_KEY + PLATFORM_VALUE + "v2.8");
  }
  
  /**
   * Returns true when the URL was handled here, so the WebView does not load it. Otherwise it
   * falls back to the default decision. The order matters: a URL containing both "sessiontimeout"
   * and "logout" is treated as a timeout.
   */
  private boolean setActionFromUrl(WebView view, String url) {
    Log.v("redirect", url);
    FileUtils.writeLogToFile(mView.getContext(), "While redirect ---> "+url, "Timeout");
    setCookies(url);
    String path;
    try {
      path = new URL(url).getPath();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      // An unparseable URL leaves the path empty, so the path-based login rule cannot match, while
      // the contains-based rules still apply.
      path = "";
    }
    Log.v("redirect path", path);
    if (url.startsWith("mailto:")) {
      mPresenter.onMailAction(url);
      return true;
    }
    
    if (url.startsWith("tel:")) {
      mPresenter.onPhoneAction(url);
      return true;
    }
    
    if (url.contains("sessiontimeout")) {
      // onTimeout fires once per page load. Repeated timeout redirects are still consumed,
      // returning true, without calling it again.
      if (!timeout) {
        timeout = true;
        mPresenter.onTimeout();
      }
      return true;
    } else if (url.contains("logout")) {
      mPresenter.onLogout();
      return true;
    } else if (path.equals("/hintetradeb2bstorefront/login") ||
        path.equals("/hintetradeb2bstorefront/") ||
        path.equals("/hintetradeb2bstorefront/signin")) {
      mPresenter.onLogout();
      return true;
    } else if (url.contains("api.whatsapp.com")) {
      mView.onSendToBrowser(url);
      return true;
    } else if (url.contains("/shelfaudit")) {
      // this url expected to send data to shelf audit app.
      mView.openShelfwiseApp();
      return true;
    } else if (url.contains("/hintetradeb2bstorefront/notifyme")) {
      // The dialog appears only when app notifications are disabled. The URL is consumed either
      // way.
      if (!NotificationManagerCompat.from(mView.getActivityValue()).areNotificationsEnabled()) {
        new NotificationEnableDialog().showDialog(mView.getActivityValue());
      }
      return true;
    } else {
      return super.shouldOverrideUrlLoading(view, url);
    }
  }
}
