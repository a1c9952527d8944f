/*
 * Hosts the app's main web content in a WebView and acts as the view for EtradeContract, so the
 * injected presenter drives login, page loading, errors and dialogs by calling back into this
 * fragment. Setup happens in onViewCreated: the presenter gets the view, target URL and load type,
 * then setUpWebViewClient configures the WebView once and starts a login if the device is online.
 * Pages reach native features through the chrome client (new windows, file chooser), a download
 * listener and a JavaScript bridge. File picks come back through onActivityResult to the
 * StorageFilePicker callbacks. A connectivity receiver is registered only while resumed, and the
 * presenter's cookie manager is flushed on pause, stop and close.
 */
package com.zennelio.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.zennelio.R;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.components.EtradeComponent;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.presenter.EtradePresenter;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.InfoUtils;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.NotificationEnableDialog;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;
import com.zennelio.view.activity.EtradeActivity;
import com.zennelio.view.activity.IntroActivity;
import com.zennelio.view.activity.LoginActivity;
import com.zennelio.view.component.EtradeWebViewClient;
import com.zennelio.view.component.StorageFilePicker;
import com.thanosfisherman.mayi.MayI;
import com.thanosfisherman.mayi.PermissionBean;
import com.thanosfisherman.mayi.PermissionToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Injected fields are filled in onCreateView and view fields are bound by ButterKnife right after
 * it, so none of them can be used before onCreateView has run.
 */
public class EtradeFragment extends BaseFragment implements EtradeContract.View {

  /**
   * Receives this fragment through setView in onViewCreated; most page events and user actions are
   * handed to it.
   */
  @Inject
  EtradePresenter presenter;
  @Inject
  LogUtil log;
  @BindView(R.id.image_back)
  ImageView image_back;
  @BindView(R.id.text_url)
  TextView text_url;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.webview)
  WebView mWebView;
  @BindView(R.id.loading_overlay)
  RelativeLayout loadingOverlay;
  @BindView(R.id.loading_layout_overlay)
  RelativeLayout loading_layoutOverlay;
  @BindView(R.id.blur)
  View blru_view;
  private SharedPrefsUtils preferences;
  /**
   * Target URL given to newInstance, emptied by clearNotificationData; openEtrade uses it as a
   * scroll target, as a direct URL, or not at all, depending on loadType and isRedirect.
   */
  private String etradeUrl;
  private EtradeWebViewClient etradeWebViewClient;
  /**
   * Single-URI callback from the older openFileChooser entry point, handed to StorageFilePicker in
   * showPickerDialog.
   */
  private ValueCallback<Uri> mUploadMessage;
  /**
   * Multi-URI callback from onShowFileChooser, handed to StorageFilePicker.fetchMediaFile in
   * showPickerDialog.
   */
  private ValueCallback<Uri[]> mPathCallback;
  private final static int FILECHOOSER_RESULTCODE = 1;
  /**
   * Static, so newInstance sets it before the fragment exists and every instance shares it; the
   * latest newInstance call decides the value.
   */
  private static String loadType;
  /**
   * Request code for the picker started in showPickerDialog and matched again in onActivityResult.
   */
  private final static int INPUT_FILE_REQUEST_CODE = 1;
  private StorageFilePicker storageFilePicker;
  /**
   * fromResetPassword is passed on to CreatePinFragment; fromResetPasswordNew makes
   * setUpWebViewClient call onLogin instead of silentLogin.
   */
  private Boolean fromResetPassword = false, fromResetPasswordNew = false;
  /**
   * Package name that openShelfwiseApp looks up, deep-links into, or opens in the store.
   */
  private String shelfwiseAppPackageName = "ai.shelfwise.android";
  /**
   * Stays true unless setUrlBundle receives a non-empty URL without "welcome"; when false,
   * openEtrade loads the stored welcome page and flags the presenter instead of loading the URL
   * directly.
   */
  private Boolean isRedirect = true;
  /**
   * Registered in onResume and unregistered in onPause; it reacts only when the connection is
   * lost, showing the no-network dialog, and does nothing when the connection comes back.
   */
  private final BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // A broadcast can arrive while the fragment is detached, so the activity is checked before
      // the online test uses it.
      if (getActivity() != null && !NetworkUtil.isOnline(getActivity())) {
        onShowNoNetwork();
      }
    }
  };

  /**
   * Sets the static loadType from pin, then stores the flags and URL on the new instance;
   * setUrlBundle also derives isRedirect from the URL.
   */
  public static EtradeFragment newInstance(String pin, String url, Boolean fromResetPassword, Boolean fromResetPasswordNew) {
    EtradeFragment newFragment = new EtradeFragment();
    loadType = pin;
    newFragment.setFromResetPassword(fromResetPassword);
    newFragment.setFromResetPasswordNew(fromResetPasswordNew);
    newFragment.setUrlBundle(url);
    return newFragment;
  }

  private void setUrlBundle(String etradeUrl) {
    this.etradeUrl = etradeUrl;
    if (this.etradeUrl != null && !this.etradeUrl.isEmpty() && !this.etradeUrl.contains("welcome")) {
      isRedirect = false;
    }
  }

  private void setFromResetPassword(Boolean fromResetPassword) {
    this.fromResetPassword = fromResetPassword;
  }

  private void setFromResetPasswordNew(Boolean fromResetPasswordNew) {
    this.fromResetPasswordNew = fromResetPasswordNew;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance and its fields, such as etradeUrl and etradeWebViewClient, across
    // configuration changes while the view is still inflated again.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Injection runs before inflating and binding so presenter and log are ready when
    // onViewCreated uses them.
    getComponent(EtradeComponent.class).inject(this);
    View view = inflater.inflate(R.layout.fragment_etrade, container, false);
    // Drops touches that arrive while another window covers this view.
    view.setFilterTouchesWhenObscured(true);
    ButterKnife.bind(this, view);
    try {
      // Remote debugging of WebView content is turned on only for debuggable builds; the static
      // call exists from KITKAT on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
          && (inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        WebView.setWebContentsDebuggingEnabled(true);
      }
    } catch (Exception e) {
      // DISCARD
    }
    return view;
  }

  @Override
  public void onResume() {
    try {
      IntentFilter intentFilter = new IntentFilter();
      // The connectivity broadcast drives networkBroadcastReceiver; if registration fails, the
      // error is ignored and resume goes on.
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      requireActivity().registerReceiver(networkBroadcastReceiver, intentFilter);
    } catch (Exception e) {
      // DISCARD
    }
    // Asks the presenter for maintenance page info on every resume, not only on the first start.
    presenter.getMaintenancePageInfo(true);
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // setView must come first so the setters below and the later login calls can reach this view.
    presenter.setView(this);

    presenter.setUrl(etradeUrl);
    presenter.setRenderType(loadType);
    // Reset on every view creation; openEtrade sets it to true only in its branch for isRedirect
    // false.
    presenter.setNotificationRedirect(false);

    // openEtrade, checkForUpdate and getSharedPref all read preferences, so they depend on this
    // line having run.
    preferences = new SharedPrefsUtils(getActivity());

    // Brings back the WebView's history and page state saved by the framework when the view is
    // recreated.
    if (savedInstanceState != null)
      mWebView.restoreState(savedInstanceState);
    // Setting even a null listener makes the overlay clickable, so taps on it are consumed instead
    // of reaching the WebView below.
    loadingOverlay.setOnClickListener(null);
    try {
      // When starting offline, WebView setup and login are skipped; checkIntroSlider calls
      // setUpWebViewClient later while etradeWebViewClient is still null.
      if (NetworkUtil.isOnline(requireActivity())) {
        setUpWebViewClient();
      } else {
        onShowNoNetwork();
      }
    } catch (Exception e) {
      // DISCARD
    }
    image_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The back arrow in the toolbar does not step back in history; it asks the presenter to
        // reload the welcome page.
        presenter.refreshWelcomePage();
      }
    });

  }

  @Override
  public void backPressed() {
    // Steps back through WebView history first; only when there is nothing to go back to does it
    // ask whether to close the app.
    if (mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      onCloseApp();
    }
  }

  @Override
  public void onshowLoading(boolean active) {
    // Showing raises only loadingOverlay, but hiding clears both overlays, including
    // loading_layoutOverlay, which showWebview and checkIntroSlider raise.
    if (active) {
      loadingOverlay.setVisibility(View.VISIBLE);
    } else {
      loading_layoutOverlay.setVisibility(View.GONE);
      loadingOverlay.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSendToBrowser(String url) {
    try {
      // Any failure, such as no app able to handle the URL, is logged and the request is dropped.
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (Exception e) {
      Log.e("exception", "Error");
    }
  }

  @Override
  public void onEmailRequest(MailTo mailTo) {
    try {
      // ActivityNotFoundException means no mail app is installed; the user gets a toast and the
      // exception is logged.
      startActivity(newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(),mailTo.getCc()));
    } catch (ActivityNotFoundException e) {
      showToastMessage(getString(R.string.no_client_found));
      log.logException(e);
    }
  }

  @Override
  public void onPhoneRequest(String phone) {
    // Uri.parse takes phone unchanged, so the string must already carry its scheme, e.g.
    // "tel:5551234"; ACTION_DIAL only opens the dialer with the number filled in.
    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phone)));
  }

  @Override
  public void onOpenFile(File dowloadFile) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // The authority is the package name plus ".provider", which must match a FileProvider
      // declared by the app; the file is always opened with the PDF MIME type.
      Uri uri = FileProvider.getUriForFile(getContext(),
              requireContext().getPackageName() + ".provider",
              dowloadFile);
      intent.setDataAndType(uri, "application/pdf");
      // NO_HISTORY keeps the viewer out of the back stack, and the read grant lets the viewer open
      // the content URI.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      requireActivity().startActivity(intent);
    } catch (Exception e) {
      log.logException(e);
      showToastMessage(getString(R.string.no_client_found));
    }
  }

  @Override
  public void navigateToIntro() {
    try {
      // The presenter's back handling runs before the intro screen starts and this activity
      // finishes; any error in the sequence is ignored.
      presenter.performBack();
      startActivity(new Intent(this.getActivity(), IntroActivity.class));
      requireActivity().finish();
    } catch (Exception e) {
      // DISCARD
    }
  }

  @Override
  public void navigateToLogin() {
    try {
      // Same sequence as navigateToIntro, but it leads to the login screen.
      presenter.performBack();
      startActivity(new Intent(this.getActivity(), LoginActivity.class));
      requireActivity().finish();
    } catch (Exception e) {
      // DISCARD
    }
  }

  @Override
  public void showWebview() {
    // WebView visibility and the welcome reload depend on the connection; offline, only the
    // no-network dialog is shown.
    if (getActivity() != null) {
      if (NetworkUtil.isOnline(getActivity())) {
        mWebView.setVisibility(View.VISIBLE);
        loading_layoutOverlay.setVisibility(View.VISIBLE);
        presenter.refreshWelcomePage();
      } else {
        onShowNoNetwork();
      }
    }
    // From M on, the notification permission is checked: from TIRAMISU it is requested from the
    // system, below that only a toast is shown; when it is granted, or below M, the activity sets
    // up its notification SDK.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          ActivityCompat.requestPermissions(getActivity(),
                  new String[]{Manifest.permission.POST_NOTIFICATIONS}, EtradeActivity.NOTIFICATION_PERMISSION_CODE);
        } else {
          Toast.makeText(getActivity(), "Please enable push notification to receive notification from Heishop", Toast.LENGTH_SHORT).show();
        }
      } else {
        ((EtradeActivity) getActivity()).setupMarketingCloudNotificationSDK();
      }
    } else {
      ((EtradeActivity) getActivity()).setupMarketingCloudNotificationSDK();
    }
  }

  @Override
  public void showTACView() {
    // The terms dialog is shown in the child fragment manager without a tag, so repeat calls are
    // not checked for duplicates.
    TACFragment dialog = TACFragment.newInstance();
    dialog.show(getChildFragmentManager(), null);
  }

  @Override
  public void openEtrade(LoginCredentials credentials, String url) {
    String userName = "&username=" + credentials.getUserName();
    String token = "&token=" + preferences.getAuthToken();

    if (loadType != null && loadType.equals("key_1") && url.contains("welcome") && !etradeUrl.equals("")) {
      mWebView.loadUrl(url + "&channelmobile=true" + userName + token + "&scrollto=" + etradeUrl);
    } else if (url.contains("welcome")) {
      mWebView.loadUrl(url + "&channelmobile=true" + userName + token);
    } else if (!isRedirect) {
      presenter.setNotificationRedirect(true);
      mWebView.loadUrl(preferences.getWelcomeUrl() + "&channelmobile=true" + userName + token);
    } else {
      mWebView.loadUrl(etradeUrl);
    }
  }

  @Override
  public void openEtrade(String url) {
    mWebView.loadUrl(url);
  }

  /**
   * Rebuilds credentials from stored data and sends the stored welcome URL through the branches of
   * openEtrade, which take the welcome branches whenever that URL contains "welcome".
   */
  public void refreshWelcomePageNew() {
    LoginCredentials credentials = getCredentials();
    openEtrade(credentials, preferences.getWelcomeUrl());
  }

  @Override
  public Activity getActivityValue() {
    return getActivity();
  }

  private LoginCredentials getCredentials() {
    // Reads the encrypted user string from preferences, decrypts it with EncryptData passing
    // "user" as the first argument, and maps the result back to LoginCredentials.
    String encryptedData = new SharedPrefsUtils(getContext()).getUser();
    return Mapping.unStringifyUser(new EncryptData().decryptInput("user",encryptedData));
  }

  @Override
  public void onCreatePin() {
    // A new dialog is shown only when none is live under tag "createPin", so repeated presenter
    // calls do not stack duplicate dialogs.
    CreatePinFragment createPinFragment = (CreatePinFragment) getChildFragmentManager().findFragmentByTag("createPin");
    if (createPinFragment == null || createPinFragment.getDialog() == null || !createPinFragment.getDialog().isShowing() || createPinFragment.isRemoving()) {
      CreatePinFragment.newInstance(fromResetPassword).show(getChildFragmentManager(), "createPin");
    }
  }

  @Override
  public void onEnterPin() {
    try {
      // Same duplicate guard as onCreatePin, under tag "enterPin"; any exception is logged and the
      // request is dropped.
      LoginPinFragment pinFragment = (LoginPinFragment) getChildFragmentManager().findFragmentByTag("enterPin");
      if (getChildFragmentManager().findFragmentByTag("enterPin") == null || pinFragment == null || pinFragment.getDialog() == null || !pinFragment.getDialog().isShowing() || pinFragment.isRemoving()) {
        LoginPinFragment.newInstance().show(getChildFragmentManager(), "enterPin");
      }
    } catch (Exception ex) {
      Log.e("Error", String.valueOf(ex));
    }
  }

  @Override
  public void onScanFingerprint() {
    try {
      // Both enrolled fingerprints and detected hardware are needed for the fingerprint dialog;
      // otherwise the user is offered the PIN or closing the app.
      if (checkFingerprintManager(getFingerprintManager())) {
        FingerprintFragment fingerprintFragment = (FingerprintFragment) getChildFragmentManager().findFragmentByTag("enterFinger");
        if (getChildFragmentManager().findFragmentByTag("enterFinger") == null || fingerprintFragment == null || fingerprintFragment.getDialog() == null || !fingerprintFragment.getDialog().isShowing() || fingerprintFragment.isRemoving()) {
          FingerprintFragment.newInstance().show(getChildFragmentManager(), "enterFinger");
        }
      } else {
        onNoFingerprintAvalible();
      }
    } catch (Exception ex) {
      Log.e("Error", String.valueOf(ex));
    }
  }


  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  @Override
  public void setUpWebViewClient() {
    // The null check makes configuration, bridge registration and the login call run at most once
    // per instance.
    if (etradeWebViewClient == null) {
      etradeWebViewClient = new EtradeWebViewClient(this, presenter);
      // A fixed zoom of 100 keeps page text independent of the system font scale.
      mWebView.getSettings().setTextZoom(100);
      // Lets pages request new windows, which onCreateWindow below handles.
      mWebView.getSettings().setSupportMultipleWindows(true);
      mWebView.getSettings().setDomStorageEnabled(true);
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
      // Exposes MyJavaScriptInterface to page script under the name "Android".
      mWebView.addJavascriptInterface(new MyJavaScriptInterface(requireActivity()), "Android");
      try {
        // Render priority is set inside its own try so a failure here does not stop the rest of
        // the setup.
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      } catch (Exception e) {
        // DISCARD
      }
      mWebView.setWebViewClient(new EtradeWebViewClient(this, presenter));
      mWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
          // The child WebView is handed to the requesting page through the transport message; its
          // first navigation goes to an external app via ACTION_VIEW and is cancelled inside the
          // WebView by returning true.
          WebView newWebView = new WebView(getContext());
          view.addView(newWebView);
          WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
          transport.setWebView(newWebView);
          resultMsg.sendToTarget();
          newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
              Intent browserIntent = new Intent(Intent.ACTION_VIEW);
              browserIntent.setData(Uri.parse(url));
              startActivity(browserIntent);
              return true;
            }

          });
          return true;
        }

        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
          // Stores the callback and a fresh picker, then starts the permission check; the picker
          // opens only once both storage permissions are granted, and returning true tells WebView
          // the callback will be answered later.
          mPathCallback = filePathCallback;
          storageFilePicker = new StorageFilePicker(getActivity());
          checkStoragePermissions();
          return true;
        }

        // Older chooser entry point; it ignores acceptType and capture and goes through the
        // single-URI path.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
          openFileChooser(uploadMsg);
        }

        void openFileChooser(ValueCallback<Uri> uploadMsg) {
          mUploadMessage = uploadMsg;
          storageFilePicker = new StorageFilePicker(getActivity());
          checkStoragePermissions();
        }
      });
      // From TIRAMISU on, downloads go straight to the presenter; earlier, write permission is
      // needed first, and when it is missing the permission is only requested, so the download has
      // to be started again.
      mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          presenter.onDownloadFile(url, userAgent, contentDisposition, mimetype);
        } else {
          if (InfoUtils.checkPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            presenter.onDownloadFile(url, userAgent, contentDisposition, mimetype);
          } else {
            InfoUtils.requestPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
          }
        }
      });
      // A login after a new password reset goes through onLogin; every other start tries
      // silentLogin.
      if (fromResetPasswordNew) {
        presenter.onLogin();
      } else {
        presenter.silentLogin();
      }
    }
  }

  @Override
  public void clearNotificationData() {
    // Both this field and the presenter's copy are emptied, so openEtrade's scrollto branch no
    // longer applies; isRedirect keeps its value.
    etradeUrl = "";
    presenter.setUrl("");
  }

  @Override
  public void clearCache() {
    // Clears WebView history, form data and cache, including disk files, then empties the app's
    // cache directory; a failure is logged with its message.
    try {
      mWebView.clearHistory();
      mWebView.clearFormData();
      mWebView.clearCache(true);
      clearApplicationCache();
    } catch (Exception e) {
      Log.e("Error", e.getMessage());
    }
  }

  @Override
  public void showIntroSlider(IntroSliderModel introSliderModel) {
    try {
      // The slider data is set after show, once the dialog instance exists; any error is ignored
      // and no slider appears.
      IntroSliderFragment introSliderFragment = IntroSliderFragment.newInstance();
      introSliderFragment.show(getChildFragmentManager(), null);
      introSliderFragment.setintroResponse(introSliderModel);
    } catch (Exception ex) {
      // DISCARD
    }
  }

  @Override
  public void checkIntroSlider(boolean loginAgain) {
    // Raises the layout overlay that onshowLoading(false) later hides.
    loading_layoutOverlay.setVisibility(View.VISIBLE);
    if (etradeWebViewClient == null) {
      // started offline: set up as an online start would (it signs in, then comes back here)
      setUpWebViewClient();
    } else if (loginAgain) {
      // loginAgain forces a full login; otherwise the presenter checks whether an intro slider
      // should be shown.
      presenter.onLogin();
    } else {
      presenter.checkIntroSliderAvailable();
    }
  }

  /**
   * The only button finishes the activity; the dialog stays cancelable, so back dismisses it and
   * leaves the app open.
   */
  private void onAlertNoNetwork() {
    try {
      if (getActivity() != null) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.connection_error))
                .setNegativeButton(getString(R.string.cancel), (arg, k) -> requireActivity().finish()).show();
      }
    } catch (Exception ex) {
      Log.e("Error", String.valueOf(ex));
    }
  }

  private void onGeneralError() {
    try {
      if (getActivity() != null) {
        // Not cancelable, so the only way out is the close button, which finishes the activity.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.general_error))
                .setNegativeButton(getString(R.string.close), (arg, k) -> requireActivity().finish())
                .setCancelable(false)
                .show();
      }
    } catch (Exception ex) {
      Log.e("Error", String.valueOf(ex));
    }
  }

  @Override
  public void onError(int servicesErrorKey) {
    // 0 signals a missing network connection
    if (servicesErrorKey == 0) {
      onAlertNoNetwork();
    } else {
      onGeneralError();
    }
  }

  /**
   * Deletes depth-first, using the list as a stack: the last entry is taken; a file is deleted and
   * popped; a directory is popped once delete succeeds, otherwise its children are pushed on top
   * and removed before it is tried again. Example: cache holds a/b.txt; [a], deleting a fails, [a,
   * b.txt], b.txt deleted, [a], a deleted, [].
   */
  private void clearApplicationCache() {
    try {
      File dir = requireContext().getCacheDir();
      if (dir != null && dir.isDirectory()) {
        try {
          ArrayList<File> fileList = new ArrayList<>();
          Collections.addAll(fileList, dir.listFiles());
          while (fileList.size() > 0) {
            File file = fileList.get(fileList.size() - 1);
            if (file.isDirectory()) {
              if (file.delete()) {
                fileList.remove(fileList.size() - 1);
              } else {
                File[] listTemp = file.listFiles();
                if (listTemp.length != 0) {
                  Collections.addAll(fileList, listTemp);
                }
              }
            } else {
              file.delete();
              fileList.remove(fileList.size() - 1);
            }
          }
        } catch (Exception e) {
          Log.e("ContentValues", "Failed to clean the cache");
        }
      }
    } catch (Exception ex) {
      Log.e("ContentValues", "Failed to clean the cache");
    }
  }

  private void checkStoragePermissions() {
    try {
      // Asks for both storage permissions; the library reports back through the rationale, result
      // or error handler, each returning Unit to match the library's Kotlin function types.
      MayI.Companion.withActivity(requireActivity())
              .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .onRationale(this::permissionRationaleMulti).onResult(this::permissionResultMulti).onErrorListener(this::inCaseOfError)
              .check();
    } catch (Exception e) {
      // DISCARD
    }
  }

  /**
   * Any failure in the permission library ends in a general error toast, so the picker does not
   * open.
   */
  private Unit inCaseOfError(Exception e) {
    try {
      Log.e("Error", e.getMessage());
      showToastMessage(requireActivity().getString(R.string.general_error));
    } catch (Exception ex) {
      // DISCARD
    }
    return null;
  }

  /**
   * If both permissions already show as granted, the picker opens at once; otherwise continuing
   * lets the system permission dialog appear.
   */
  private Unit permissionRationaleMulti(PermissionBean[] permissions, PermissionToken permissionToken) {
    if (isPermissionGranted(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) && isPermissionGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showPickerDialog();
    } else {
      permissionToken.continuePermissionRequest();
    }
    return null;
  }

  /**
   * Returns the state of the first bean with a matching name; a permission missing from the array
   * counts as not granted.
   */
  private boolean isPermissionGranted(PermissionBean[] permissions, String storagePermission) {
    for (PermissionBean permissionBean : permissions) {
      if (permissionBean.getName().equals(storagePermission)) {
        return permissionBean.isGranted();
      }
    }
    return false;
  }

  /**
   * Same lookup as isPermissionGranted, but for the permanently denied flag; a missing permission
   * counts as not permanently denied.
   */
  private boolean isPermissionPermanentlyDenied(PermissionBean[] permissions, String storagePermission) {
    for (PermissionBean permissionBean : permissions) {
      if (permissionBean.getName().equals(storagePermission)) {
        return permissionBean.isPermanentlyDenied();
      }
    }
    return false;
  }

  /**
   * Both granted opens the picker; both permanently denied shows a dialog that only informs; any
   * other mix shows a toast and asks again.
   */
  private Unit permissionResultMulti(PermissionBean[] permissions) {
    if (isPermissionGranted(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) && isPermissionGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showPickerDialog();
    } else if (isPermissionPermanentlyDenied(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) && isPermissionPermanentlyDenied(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      permissionPermanitlyDeniedDialog();
    } else {
      try {
        showToastMessage(requireActivity().getString(R.string.provide_permission_request));
        requestPermissionAgain();
      } catch (Exception ignored) {
        // DISCARD
      }
    }
    return null;
  }

  /**
   * Its only button starts checkStoragePermissions again, so the request can repeat for as long as
   * the user keeps tapping OK.
   */
  private void requestPermissionAgain() {
    if (getActivity() != null) {
      new AlertDialog.Builder(getActivity())
              .setMessage(getString(R.string.provide_permission_request))
              .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                checkStoragePermissions();
              })
              .show();
    }
  }

  /**
   * Only tells the user the permission is permanently denied; OK just cancels the dialog.
   */
  private void permissionPermanitlyDeniedDialog() {
    if (getActivity() != null) {
      new AlertDialog.Builder(getActivity())
              .setMessage(getString(R.string.permission_denied_permanently))
              .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                dialogInterface.cancel();
              })
              .show();
    }
  }

  /**
   * From LOLLIPOP on, the intent is built from the multi-URI callback, from JELLY_BEAN_MR2 to
   * KITKAT from the single-URI one; the result returns to onActivityResult under
   * INPUT_FILE_REQUEST_CODE.
   */
  private void showPickerDialog() {
    Intent pickerIntent = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      pickerIntent = storageFilePicker.fetchMediaFile(getActivity(), mPathCallback);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      pickerIntent = storageFilePicker.openFileChooser(mUploadMessage);
    }
    startActivityForResult(pickerIntent, INPUT_FILE_REQUEST_CODE);
  }

  /**
   * Confirming flushes the presenter's cookies so the session is saved before the presenter's back
   * handling runs and the activity finishes; cancel only closes the dialog.
   */
  private void onCloseApp() {
    try {
      if (getActivity() != null) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.close_app_text) + " " + getString(R.string.app_name))
                .setPositiveButton(getString(R.string.close), (arg0, arg1) -> {
                  if (presenter.getCookieManager() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    presenter.getCookieManager().flush();
                  }
                  presenter.performBack();
                  requireActivity().finish();
                }).setNegativeButton(getString(R.string.cancel), (arg0, arg1) -> {
                  arg0.cancel();
                }).create()
                .show();
      }
    } catch (Exception ignored) {
      // DISCARD
    }
  }

  /**
   * The message/rfc822 type limits the chooser to mail apps; the address is wrapped in a
   * one-element array, as EXTRA_EMAIL expects.
   */
  private Intent newEmailIntent(String address, String subject, String body, String cc) {
    try {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
      intent.putExtra(Intent.EXTRA_TEXT, body);
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_CC, cc);
      intent.setType("message/rfc822");
      return intent;
    } catch (Exception e) {
      log.logException(e);
      return null;
    }
  }

  private void onShowNoNetwork() {
    try {
      NoNetworkDialogFragment dialog = NoNetworkDialogFragment.newInstance();
      dialog.show(getChildFragmentManager(), null);
    } catch (Exception e) {
      // DISCARD
    }
  }

  @Override
  public void closeApp() {
    requireActivity().finish();
  }

  /**
   * Returns null when the system service cannot be fetched.
   */
  private FingerprintManager getFingerprintManager() {
    try {
      return requireContext().getSystemService(FingerprintManager.class);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Requires both enrolled fingerprints and detected hardware.
   */
  private boolean checkFingerprintManager(FingerprintManager fingerprintManager) {
    return fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected();
  }


  /**
   * The settings button asks the presenter to show the PIN entry; cancel finishes the activity.
   */
  private void onNoFingerprintAvalible() {
    try {
      new AlertDialog.Builder(getContext())
              .setMessage(getString(R.string.fingerprint_add_body))
              .setPositiveButton(getString(R.string.settings_placeholder), (arg0, arg1) -> presenter.onShowPin()).setNegativeButton(getString(R.string.cancel), (arg0, arg1) -> requireActivity().finish()).create().show();
    } catch (Exception e) {
      // DISCARD
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request code 101 is passed to the first child dialog found among enterPin, enterFinger and
    // createPin, in that order, so only one of them receives it.
    if (requestCode == 101) {
      Fragment fragment = getChildFragmentManager().findFragmentByTag("enterPin");

      if (fragment == null) {
        fragment = getChildFragmentManager().findFragmentByTag("enterFinger");
      }

      if (fragment == null) {
        fragment = getChildFragmentManager().findFragmentByTag("createPin");
      }

      if (fragment != null) {
        fragment.onActivityResult(requestCode, resultCode, intent);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // results stays null for a cancelled pick or another request code, and passing null tells
      // the WebView no file was chosen.
      Uri[] results = null;
      if (requestCode == INPUT_FILE_REQUEST_CODE) {
        if (resultCode == Activity.RESULT_OK) {
          // With no result intent, the URI comes from the picker's stored photo URI on Q and
          // later, or from its stored photo path before that.
          if (intent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              results = new Uri[]{storageFilePicker.getPhotoUri()};
            } else {
              results = new Uri[]{Uri.parse(storageFilePicker.getPhotoPath())};
            }
          } else {
            // Clip data is read only when it holds more than one item; a single pick falls through
            // to the data string.
            if (intent.getClipData() != null && intent.getClipData().getItemCount() > 1) {
              int numSelectedFiles = intent.getClipData().getItemCount();
              results = new Uri[numSelectedFiles];
              for (int i = 0; i < numSelectedFiles; i++) {
                results[i] = intent.getClipData().getItemAt(i).getUri();
              }
            } else {
              String dataString = intent.getDataString();
              // A missing data string shows a general error toast and returns before the callback
              // is answered.
              if (dataString == null) {
                try {
                  showToastMessage(requireActivity().getString(R.string.general_error));
                } catch (Exception ignored) {
                  // DISCARD
                }
                return;
              } else {
                results = new Uri[]{Uri.parse(dataString)};
              }
            }
          }
        }
      }
      // Answers the callback held by the picker and clears it so a later result cannot reuse it.
      storageFilePicker.getPathCallback().onReceiveValue(results);
      storageFilePicker.setPathCallback(null);
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      // On KITKAT and older, results for other request codes, or with no pending upload callback,
      // go to the default handling.
      if (requestCode != INPUT_FILE_REQUEST_CODE || storageFilePicker.getUploadMessage() == null) {
        super.onActivityResult(requestCode, resultCode, intent);
        return;
      }
      Uri result = null;
      try {
        if (resultCode != Activity.RESULT_OK) {
          result = null;
        } else {
          // A null intent is answered with the picker's captured image URI; a cancelled or failed
          // pick sends null.
          result = intent == null ? storageFilePicker.getCapturedImageURI() : intent.getData();
        }
      } catch (Exception e) {
        System.err.println("activity :" + e);
        try {
          showToastMessage(requireActivity().getString(R.string.general_error));
        } catch (Exception ignored) {
          // DISCARD
        }
        return;
      }
      storageFilePicker.getUploadMessage().onReceiveValue(result);
      storageFilePicker.setUploadMessage(null);
    }

  }

  @Override
  public void onStop() {
    // Flushes cookies to storage whenever the fragment stops, in addition to the flush in onPause.
    if (presenter.getCookieManager() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      presenter.getCookieManager().flush();
    }
    super.onStop();
  }

  @Override
  public void onPause() {
    try {
      // Pairs with the registration in onResume; if the receiver was never registered, the
      // exception also skips the cookie flush.
      requireActivity().unregisterReceiver(networkBroadcastReceiver);
      if (presenter.getCookieManager() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
        presenter.getCookieManager().flush();
      }
    } catch (Exception e) {
      // DISCARD
    }
    super.onPause();
  }

  @Override
  public void openShelfwiseApp() {
    if (getActivity() != null) {
      // A launch intent exists only when that package is installed.
      boolean isAppInstalled = (getActivity().getPackageManager().getLaunchIntentForPackage(shelfwiseAppPackageName) != null);
      if (isAppInstalled) {
        // The deep link names this app's package as the source and passes a callback URL for
        // coming back here.
        String deepLinkUri = "shelfwise://app-to-app/v1/perform-audit?source-app=" + getActivity().getPackageName() + "&callback-url=shopapp://www.shop.example/etrade";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(deepLinkUri));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
      } else {
        // Tries the store app through the market scheme first, then falls back to the web store
        // page when no app handles it.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("market://details?id=" + shelfwiseAppPackageName));
          startActivity(intent);
        } catch (Exception exception) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + shelfwiseAppPackageName));
          startActivity(intent);
        }
      }
    }
  }

  @Override
  public void visiblityoftoolbar(boolean isRegister, String url) {
    // The bottom navigation is always shown; the toolbar with the page URL appears only when
    // isRegister is true.
    try {
      ((EtradeActivity) requireActivity()).showBottomNavigationDrawer(true);
    } catch (Exception e) {
      // DISCARD
    }
    if (isRegister) {
      toolbar.setVisibility(View.VISIBLE);
      text_url.setText(url);
    } else {
      toolbar.setVisibility(View.GONE);
    }
  }

  /**
   * Lets the activity highlight the bottom navigation item that matches the page URL just opened.
   */
  @Override
  public void updateBottomNavButtomOnPageOpen(String url) {
    ((EtradeActivity) requireActivity()).selectUrlSpecificBottomNav(url);
  }

  @Override
  public void showRateApp() {
    try {
      // Uses the Play in-app review flow: ask for ReviewInfo, then launch the flow only if the
      // request succeeded; every failure is ignored.
      ReviewManager manager = ReviewManagerFactory.create(requireContext());
      Task<ReviewInfo> request = manager.requestReviewFlow();
      request.addOnCompleteListener(task -> {
        if (task.isSuccessful()) {
          try {
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(requireActivity(), reviewInfo);
            flow.addOnSuccessListener(aVoid -> {
            });
          } catch (Exception e) {
            // DISCARD
          }
        }
      });
    } catch (Exception e) {
      // DISCARD
    }
  }

  @Override
  public void checkForUpdate(String version) {
    try {
      if (getActivity()!= null) {
        Activity activity = requireActivity();
        Task<AppUpdateInfo> appUpdateInfoTask = AppUpdateManagerFactory.create(activity).getAppUpdateInfo();
        int mandatoryVersionCode = 0;
        try {
          mandatoryVersionCode = Integer.parseInt(version);
        } catch (Exception ignored) {
          // DISCARD
        }
        int currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        int finalMandatoryVersionCode = mandatoryVersionCode;
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
          int versionCode = appUpdateInfo.availableVersionCode();
          if (finalMandatoryVersionCode != 0 && finalMandatoryVersionCode > currentVersionCode) {
            showUpdateDialog(0, true);
          } else {
            if (versionCode != 0 && versionCode > currentVersionCode) {
              if (versionCode != preferences.getVersionCodeIgnoredNew()) {
                showUpdateDialog(versionCode, false);
              } else {
                if (preferences.getVersionCodeIgnoredNew() == 0) {
                  showUpdateDialog(versionCode, false);
                }
              }
            }
          }
        });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public SharedPrefsUtils getSharedPref() {
    return preferences;
  }

  @Override
  public void hideBottomNav() {
    try {
      ((EtradeActivity) requireActivity()).showBottomNavigationDrawer(false);
    } catch (Exception e) {
      // DISCARD
    }
  }

  /**
   * The forced dialog has no Later button and cannot be cancelled, so updating is the only choice;
   * Later stores versionCode so checkForUpdate skips that code.
   */
  private void showUpdateDialog(int versionCode, boolean isForced) {
    try {
      if (getActivity() != null) {
        FragmentActivity activity = requireActivity();
        String body = isForced ? "La versión de la aplicación que está utilizando está desactualizada y ya no es compatible. Por favor vaya a la tienda de aplicaciones y actualice a la última versión." : "Hay una nueva versión de Heishop disponible. ¿Deseas instalarla ahora?";
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("¿Actualizar?")
                .setMessage(body);
        alertDialog.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            try {
              // Opens the store app through the market scheme, falling back to the web store page
              // when no app can handle it.
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zennelio.heishop")));
            } catch (ActivityNotFoundException anfe) {
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zennelio.heishop")));
            }
          }
        });
        if (!isForced) {
          alertDialog.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              preferences.preferencesVersionCodeIgnored(versionCode);
              dialog.dismiss();
            }
          });
        }
        alertDialog.setCancelable(false);
        alertDialog.show();
      }
    } catch (Exception ignored) {
      // DISCARD
    }
  }

  class MyJavaScriptInterface {

    /**
     * Activity used as the host for the notification dialog.
     */
    private Activity ctx;

    MyJavaScriptInterface(Activity ctx) {
      this.ctx = ctx;
    }

    /**
     * Called from page script as Android.boundMethod(...); the dialog appears only when
     * notifications are turned off for this app, whatever argument the page passes.
     */
    @JavascriptInterface
    public void boundMethod(String showPopup) {
      NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(requireContext());
      if (!notificationManagerCompat.areNotificationsEnabled()) {
        new NotificationEnableDialog().showDialog(ctx);
      }
    }
  }

}
