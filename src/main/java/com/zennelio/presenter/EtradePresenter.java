/*
 * Runs the e-trade screen's login, session and file-download work for one view and reports each
 * outcome back through EtradeContract.View. Login goes onLogin, then a maintenance check, then an
 * OAuth password grant, then device registration in checkLoginStatus, then checkIsResetPassword,
 * and finally encryptCredentials, which stores the user and opens the web view. Each step starts
 * the next only from a successful Retrofit callback. Settings are fetched as soon as the presenter
 * is built. setView must be called before any callback arrives, because every callback reaches the
 * view. The in-flight calls are kept in fields so performBack can cancel them.
 */
package com.zennelio.presenter;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.R;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.data.net.model.UserGetSetting;
import com.zennelio.data.net.util.NetworkUtil;
import com.zennelio.di.PerActivity;
import com.zennelio.model.ChatFlagModel;
import com.zennelio.model.DeviceDetailsModels;
import com.zennelio.model.IntroSliderModels.IntroSliderModel;
import com.zennelio.model.OAuthResponse;
import com.zennelio.model.ResetPasswordCheckModel;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.FileUtils;
import com.zennelio.utils.InfoUtils;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.EtradeContract;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class EtradePresenter implements EtradeContract.Presenter {
    private EtradeContract.View view;
    private LoginCredentials credentials;
    private final Context context;
    private final SharedPrefsUtils preferences;
    /**
     * The calls kept in fields, such as this one, are the ones performBack can cancel. Calls made
     * as locals elsewhere in the class cannot be reached from there.
     */
    private Call<OAuthResponse> oauth_call;
    private Call<UserGetSetting> userSettingCall;
    @Inject LogUtil log;
    private Call<Void> loginstatus_call;
    private Call<ResetPasswordCheckModel> resetPasswordCall;
    private final EncryptData encryptData;
    /**
     * Holds the last plaintext user string decoded by getUser or getCredentials. It is overwritten
     * on every read.
     */
    private String decryptedUser;
    private String mimetype;
    private String userAgent;
    private String fileUrl;
    private String fileName;
    /**
     * Id of the most recent DownloadManager request, or -1 before any download starts.
     * downloadReceiver acts only on a broadcast whose id equals this value.
     */
    private long downloadId = -1;

    private final CookieManager cookieManager;
    private Call<Void> fcm_call;
    /**
     * A single performance trace shared by all the traced calls. Each call replaces it right after
     * it is enqueued, and the callbacks stop whichever trace the field holds when they run.
     */
    private Trace customTrace;
    /**
     * Set by setUrl, and also by getNotificationRedirect when a stored shelfwise link is used.
     * refreshWelcomePage and getURL read it.
     */
    private String etradeUrl;
    /**
     * Boxed Boolean with no default, so getNotificationRedirect can return null until
     * setNotificationRedirect is called.
     */
    private Boolean notificationRedirect;
    private String renderType;

    @Inject
    public EtradePresenter(SharedPrefsUtils preferences, Context context, EncryptData encryptData) {
        this.preferences = preferences;
        this.context = context;
        this.encryptData = encryptData;
        cookieManager = CookieManager.getInstance();
        // The settings request starts here, at construction, so its callbacks can fire as soon as
        // the response arrives.
        onGetSettings();
    }

    public void setView(EtradeContract.View view) {
        this.view = view;
    }

    /**
     * isUpdate=false is the login path, where the result decides between the maintenance dialog
     * and loginWithCredentials. isUpdate=true only runs the app-version check.
     */
    @Override
    public void getMaintenancePageInfo(boolean isUpdate) {
        view.onshowLoading(true);
        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
        Call<ChatFlagModel> maintenancePage = ai.webChatFlag("hmx01");
        maintenancePage.enqueue(new Callback<ChatFlagModel>() {
            @Override
            public void onResponse(@NotNull Call<ChatFlagModel> call, @NotNull Response<ChatFlagModel> response) {
                // When the response is unusable (no body, not successful, or not 200), maintenance
                // is inferred from the status code alone. When it is usable, the server's flag
                // decides. For example, 503 gives true, but a 500 gives false, so login still
                // proceeds.
                boolean isMaintenanceMode = !(response.body() != null
                                && response.isSuccessful()
                                && response.code() == 200)
                        ? response.code() == 404 || response.code() == 502 || response.code() == 503
                        : response.body().getMaintenanceMode();
                // On the update path the maintenance result is ignored, and only the version check
                // below runs.
                if(!isUpdate) {
                    if (isMaintenanceMode) {
                        view.onshowLoading(false);
                        MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
                        maintenanceDialogUtils.showDialog(view.getContext());
                    } else loginWithCredentials();
                }
                // Runs on both paths whenever a body exists, so a normal login also checks the
                // forced-update version. Any exception thrown by the view's check is swallowed.
                try {
                    if (response.body() != null
                            ) {
                        if(isUpdate) view.onshowLoading(false);
                        String appVersion = response.body().getForceUpdateAppVersion();
                        view.checkForUpdate(appVersion);

                    }
                } catch (Exception ignored) {

                }
            }


            @Override
            public void onFailure(@NotNull Call<ChatFlagModel> call, @NotNull Throwable t) {
                // A transport failure of the maintenance check is treated as a login failure: a
                // toast, then the login screen.
                view.onshowLoading(false);
                onLoginFailure();
            }
        });
    }


    @Override
    public void onLogin() {
        getMaintenancePageInfo(false);
    }

    /**
     * Does nothing when no stored user can be decoded. Otherwise it sends a password grant with
     * the stored client secret, user name and password.
     */
    public void loginWithCredentials() {
        LoginCredentials credentials = getUser();
        if (credentials != null) {
            view.onshowLoading(true);
            ApiInterface oauth_service = new ApiClient().getClient().create(ApiInterface.class);
            oauth_call = oauth_service.loginWithCredentials("trusted_client", credentials.getClientSecret(),
                    "password", clearmasking(credentials.getUserName()), credentials.getPassword());


            oauth_call.enqueue(new Callback<OAuthResponse>() {
                @Override
                public void onResponse(@NotNull Call<OAuthResponse> call, @NotNull Response<OAuthResponse> response) {
                    view.onshowLoading(false);
                    // On success the token and its expiry are saved before checkLoginStatus, which
                    // sends the same token as its Bearer header.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        preferences.preferencesAuth(response.body().getAccessToken());
                        preferences.setAccessTokenExpiresTime(response.body().getExpiresIn());
                        checkLoginStatus(response.body(), credentials);
                        Log.v("Access Token", "From LoginPin oAuth Response received");
                    } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                            MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
                            maintenanceDialogUtils.showDialog(view.getContext());
                    } else {
                        onLoginFailure();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<OAuthResponse> call, @NotNull Throwable t) {
                    view.onshowLoading(false);

                    // Connectivity is checked first, so an offline failure shows error 0 even if
                    // the call was cancelled. A cancelled call while online is only logged.
                    if (!NetworkUtil.isOnline(view.getContext())) {
                        //no internet
                        view.onError(0);
                    } else {
                        if (call.isCanceled()) {
                            Log.v("Oauth canceled", "Call was canceled");
                        } else {
                            // this is actual error
                            onLoginFailure();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setUrl(String url) {
        this.etradeUrl = url;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    @Override
    public void onMailAction(String mailTo) {
        view.onEmailRequest(MailTo.parse(mailTo));
    }

    @Override
    public void onPhoneAction(String phone) {
        view.onPhoneRequest(phone);
    }

    /**
     * Picks the start-up path from the stored user, the PIN flag and the auto-login flag. Each
     * branch that has a user also registers or requests a device token, except the auto-login-only
     * branch.
     */
    @Override
    public void silentLogin() {
        boolean hasPin = userHasPin();
        LoginCredentials credentials = getUser();
        // Auth method 2 selects the fingerprint prompt. Any other value falls back to PIN entry.
        boolean isFingerEnabled = preferences.getUserAuthMethod() == 2;
        // With a user and a PIN, manual login prompts fingerprint or PIN, while auto-login goes
        // straight to onLogin.
        if (credentials != null && hasPin) {
            registerDeviceToken(credentials, preferences.getDeviceToken(),"register");
            if (!preferences.getIsAutoLogin()) {
                if (!isFingerEnabled) {
                    view.onEnterPin();
                } else {
                    view.onScanFingerprint();
                }
            } else {
                onLogin();
            }
        } else if (credentials != null && !hasPin && !preferences.getIsAutoLogin()) {
            view.onCreatePin();
            registerDeviceToken(credentials, preferences.getDeviceToken(),"register");
        } else if (credentials!= null && preferences.getIsAutoLogin()) {
            onLogin();
        }
        else{
            // With no decodable stored user, the session is cleared. No device-token request
            // follows, because deleteCredentialsAndRedirect needs a user for that.
            deleteCredentialsAndRedirect();
        }
    }

    /**
     * Without auto-login, logout only asks for re-authentication and keeps the session. With
     * auto-login, the app state is reset and the app is closed.
     */
    @Override
    public void onLogout() {
        view.clearNotificationData();
        if(!preferences.getIsAutoLogin()) {
            if (preferences.getUserAuthMethod() == 2) {
                view.onScanFingerprint();
            } else {
                view.onEnterPin();
            }
        }
        else{
            preferences.preferencesIsAlreadyInstalled(false);
            preferences.preferencesIsLoggedIn(false);
            // The flush is limited to API levels above LOLLIPOP, so it writes cookies to storage
            // only on API 22 and later.
            if(getCookieManager()!=null && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP){
                getCookieManager().flush();
            }
            // Cancels the in-flight requests before closing, so their callbacks see a cancelled
            // call and only log.
            performBack();
            view.closeApp();

        }
    }

    @Override
    public void onTimeout() {
        try{
            if(view.getContext()!=null) {
            // Holding the dialog in a one-element array lets the click lambda reach it and dismiss
            // it.
            final Dialog[] timeoutDialog = {new Dialog(view.getContext(), R.style.Theme_Dialog)};
            timeoutDialog[0].setContentView(R.layout.timeout_popup);
            timeoutDialog[0].getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Button btn_timeout = timeoutDialog[0].findViewById(R.id.btn_timeout);
            btn_timeout.setOnClickListener(v -> {
                view.hideBottomNav();
                onLogin();
                timeoutDialog[0].dismiss();
            });
            // Not cancelable, so the dialog can only be closed through its button, and the button
            // always starts a new login.
            timeoutDialog[0].setCancelable(false);
            timeoutDialog[0].show();
            }
        }
        catch (Exception e){
            Log.e("Error", String.valueOf(e));
        }
       }

    /**
     * Records PIN, method 1, as the preferred auth. This is the method that silentLogin and
     * onLogout do not treat as fingerprint.
     */
    @Override
    public void onShowPin() {
        view.onEnterPin();
        preferences.preferencesPreferredAuth(1);
    }

    /**
     * Returns null when either the stored string or its decryption is null. Callers use that null
     * to mean no saved user.
     */
    private LoginCredentials getUser() {
        String user = preferences.getUser();
        decryptedUser = encryptData.decryptInput("user", user);
        if (user != null && decryptedUser != null) {
            return Mapping.unStringifyUser(decryptedUser);
        } else {
            return null;
        }
    }

    private boolean userHasPin() {
        return preferences.userHasPin();
    }

    /**
     * Clears the WebView cookies first. The device token is reset only when a stored user can be
     * read.
     */
    @Override
    public void deleteCredentialsAndRedirect() {
        killSession();
        // The device token is cleared on the server only when a stored user can be read.
        credentials = getUser();
        if (credentials != null) {
            resetDeviceToken();
        }
    }

    /**
     * The file name is guessed by URLUtil from the URL, the Content-Disposition header and the
     * MIME type. These values are kept in fields because getPdfDocument and downloadReceiver read
     * them later.
     */
    @Override
    public void onDownloadFile(String url, String userAgent, String contentDisposition, String mimetype) {
        fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        fileUrl = url;
        this.mimetype = mimetype;
        this.userAgent = userAgent;

        getPdfDocument();
    }

    /**
     * Unlike getUser, there is no null check here. Callers rely on a stored user being present and
     * decryptable.
     */
    private LoginCredentials getCredentials() {
        String user = preferences.getUser();
        decryptedUser = encryptData.decryptInput("user", user);
        return Mapping.unStringifyUser(decryptedUser);
    }

    /**
     * Any exception from the cookie calls is logged and swallowed, so the callers always continue.
     */
    @Override
    public void killSession() {
        try {
            if (cookieManager != null) {
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
            }
        } catch (Exception x) {
            Log.e("Error", x.getMessage());
        }
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    /**
     * Decodes the stored user again and asks registerDeviceToken to clear the token on the server.
     * That request succeeds only with an empty token and the "clear" action.
     */
    private void resetDeviceToken() {
        credentials = Mapping.unStringifyUser(encryptData.decryptInput("user", preferences.getUser()));
        registerDeviceToken(credentials, "","clear");
    }

    /**
     * Hands the last requested file to the system DownloadManager, with a completion notification,
     * saving it into the public Downloads folder. Any failure, including a null URL, is swallowed
     * without a message.
     */
    private void getPdfDocument() {
        try {
            String url = fileUrl.trim();
            // The "http" prefix test already matches "https". Other schemes, such as data or blob
            // URLs, start no download.
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                // The WebView's cookies for the URL are copied into the request, so the download
                // runs in the same logged-in session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype)
                        .addRequestHeader("cookie", cookies)
                        .addRequestHeader("User-Agent", userAgent)
                        .setTitle(fileName)
                        .allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The stored id replaces any earlier one, so only the newest download is matched
                // by the receiver.
                downloadId = dm.enqueue(request);

                Toast.makeText(context, view.getContext().getString(R.string.downloading), Toast.LENGTH_LONG).show();
                IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                // A receiver is registered for every download started. The receiver unregisters
                // itself when this download's completion broadcast arrives.
                context.registerReceiver(downloadReceiver, filter);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shared single receiver instance. On a matching completion it hides the loading indicator and
     * passes the saved file to the view.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the completion of the most recent onDownloadFile call's download opens a file:
            // the one the download manager saved, which adds a number to a name already taken.
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == downloadId && Objects.requireNonNull(intent.getAction()).equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                log.logDebug(Long.toString(downloadID));
                view.onshowLoading(false);

                File file = FileUtils.downloadedFile(context, downloadID, new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName));

                view.onOpenFile(file);
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored here.
                try {
                    context.unregisterReceiver(downloadReceiver); // because if we forget to do this receiver will still active
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

    };


    /**
     * The user argument is not read. The clear request uses getUser and the stored device token
     * instead of the passed-in values.
     */
    @Override
    public void registerDeviceToken(LoginCredentials user, String deviceToken, String action) {
        // With "register", the only effect is requesting an FCM token when the given token is
        // empty. A non-empty token does nothing here.
        if(action.equals("register")&&deviceToken.equals("")){
            InfoUtils.getFCMToken(preferences);
        }
        // Only "clear" with an empty token sends the delete request. deleteAll and navigateToIntro
        // run only on a 200 response.
        if(deviceToken.equals("")&&action.equals("clear")) {
            view.onshowLoading(true);
            ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
            LoginCredentials u = getUser();
            if (u != null) {
                HashMap<String, Object> body = new HashMap<>();
                // The stored token is sent twice, as a call argument and in the JSON body under
                // "fcmToken".
                body.put("fcmToken", preferences.getDeviceToken());
                fcm_call = ai.fcmTokenDelete("Bearer " + preferences.getAuthToken(),
                        "hmx01",
                        clearmasking(u.getUserName()),
                        preferences.getDeviceToken(),
                        body);
                fcm_call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                        // The trace is assigned just after enqueue, before this callback can run,
                        // so the field holds the trace started for this call.
                        customTrace.stop();
                        if (response.isSuccessful() && response.code() == 200) {
                            preferences.deleteAll();
                            view.navigateToIntro();

                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                        view.onshowLoading(false);
                        customTrace.stop();
                    }

                });
                customTrace = FirebasePerformance.getInstance().newTrace(fcm_call.request().url().encodedPath());
                customTrace.start();
            }

        }

}


    /**
     * Opens the stored etradeUrl only when it is non-empty and renderType is set to something
     * other than "key_1". Otherwise it opens the saved welcome URL. For example, etradeUrl "x"
     * with a null renderType falls back to the welcome URL.
     */
    @Override
    public void refreshWelcomePage() {
        if(etradeUrl!=null) {
            if (!etradeUrl.equals("") && renderType!=null && !renderType.equals("key_1"))
                view.openEtrade(getCredentials(), etradeUrl);
            else
                view.openEtrade(getCredentials(), preferences.getWelcomeUrl());
        }
        else
            view.openEtrade(getCredentials(), preferences.getWelcomeUrl());
    }

    /**
     * isExecuted is true once a call is enqueued. Cancelling makes Retrofit report onFailure with
     * isCanceled true, which the callbacks above only log.
     */
    @Override
    public void performBack() {
        if (fcm_call != null && fcm_call.isExecuted()) {
            fcm_call.cancel();
        }
        if(oauth_call!=null&& oauth_call.isExecuted()) {
            oauth_call.cancel();
        }
        // Each executed call is cancelled, as the FCM and OAuth calls above.
        if (userSettingCall != null && userSettingCall.isExecuted()) {
            userSettingCall.cancel();
        }
        if (loginstatus_call != null && loginstatus_call.isExecuted()) {
            loginstatus_call.cancel();
        }
        if (resetPasswordCall != null && resetPasswordCall.isExecuted()) {
            resetPasswordCall.cancel();
        }

    }

    @Override
    public String getURL() {
        return this.etradeUrl;
    }

    /**
     * Replaces every "products" in the stored link with "shelfwise" and appends the user name and
     * auth token as query parameters. For example, "products=12" becomes
     * "...&username=u&token=t&shelfwise=12".
     */
    String makeShelfwiseUrl(String attachedURL) {
        String shelfwiseQuery = attachedURL.replace("products", "shelfwise");
        String username = "&username=" + getCredentials().getUserName();
        String authToken = "&token=" + preferences.getAuthToken();
        Log.e("products", attachedURL);
        return "https://www.store.example/hintetradeb2bstorefront/welcome?site=hmx01&channelmobile=true" + username + authToken + "&" + shelfwiseQuery;
    }

    /**
     * Rewrites the URL only for a welcome page that is not already a shelfwise page, and only
     * while a shelfwise link is stored.
     */
    @Override
    public Boolean getNotificationRedirect(String url) {
        if(preferences.getShelfwiseURL()!=null && !preferences.getShelfwiseURL().isEmpty() && url.contains("welcome") && !url.contains("shelfwise")){
            setUrl(makeShelfwiseUrl(preferences.getShelfwiseURL()));
            // The stored link is cleared after use, so the redirect fires once per saved link.
            preferences.preferencesShelfwiseURL("");
            return true;
        }
        // Without a pending shelfwise link, the last value given to setNotificationRedirect is
        // returned, possibly null.
        return notificationRedirect;
    }


    @Override
    public void setNotificationRedirect(Boolean notificationRedirect) {
        this.notificationRedirect = notificationRedirect;
    }

    /**
     * Does nothing when no stored user exists. Otherwise it asks the server for intro slides and
     * lets the view show them or go straight to the web view.
     */
    @Override
    public void checkIntroSliderAvailable() {

        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
        LoginCredentials user = getUser();

        if (user != null) {
            Call<IntroSliderModel> call = ai.introSliderData("Bearer " + preferences.getAuthToken(),
                    "hmx01",
                    clearmasking(user.getUserName())
            );
            call.enqueue(new Callback<IntroSliderModel>() {
                @Override
                public void onResponse(@NotNull Call<IntroSliderModel> call, @NotNull Response<IntroSliderModel> response) {
                    customTrace.stop();
                    view.onshowLoading(false);
                    if (response.body() != null && response.isSuccessful() && response.code() == 200) {
                        // An empty or missing slide list means there is nothing to show, so the
                        // web view opens.
                        if (response.body().getIntroSliderItems() != null && response.body().getIntroSliderItems().size() > 0) {
                            // The slider is shown when the first item has image URLs, or when it
                            // has none but has a generic image. Only a first item with neither
                            // falls through to the web view.
                            if (response.body().getIntroSliderItems().get(0) != null && response.body().getIntroSliderItems().get(0).getImageUrls() == null && response.body().getIntroSliderItems().get(0).getGenericSlideImageUrl() != null) {
                                view.showIntroSlider(response.body());
                            } else if (response.body().getIntroSliderItems().get(0).getImageUrls() == null) {
                                view.showWebview();
                            } else {
                                view.showIntroSlider(response.body());
                            }
                        } else {
                            view.showWebview();
                        }

                    }
                    else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                        MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
                        maintenanceDialogUtils.showDialog(context);
                    }
                    else {
                        view.onError(1);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<IntroSliderModel> call, @NotNull Throwable t) {
                    view.onshowLoading(false);
                    customTrace.stop();
                    if (!NetworkUtil.isOnline(view.getContext())) {
                        //no internet
                        view.onError(0);

                    } else {
                        if (call.isCanceled()) {
                            Log.v("TAV Check canceled", "Call was canceled");
                        } else {
                            // this is actual error
                            view.onError(1);
                        }

                    }
                }
            });
            // The trace covers the request's encoded path and is stopped in either callback.
            customTrace = FirebasePerformance.getInstance().newTrace(call.request().url().encodedPath());
            customTrace.start();
        }
    }
    /**
     * Saves the server-provided page URLs, each prefixed with the same fixed path segment, plus
     * the push-notification settings.
     */
    public void onGetSettings() {
        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
        userSettingCall = ai.getUserSettings("hmx01");
        userSettingCall.enqueue(new Callback<UserGetSetting>() {
            @Override
            public void onResponse(@NotNull Call<UserGetSetting> call, @NotNull Response<UserGetSetting> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Save welcome page url to preference
                        preferences.preferencesPreferredWelcomeUrl("hintetradeb2bstorefront" + response.body().getWelcomePageUrl());

                        // Save forgot password url to preference
                        preferences.preferencesPreferredForgotUrl("hintetradeb2bstorefront" + response.body().getForgotPasswordPageUrl());

                        // Save terms and conditions url to preference
                        preferences.preferencesPreferredTermsConditionsUrl("hintetradeb2bstorefront" + response.body().getTermsConditions());

                        // Save privacy policy url to preference
                        preferences.preferencesPreferredPrivacyUrl("hintetradeb2bstorefront" + response.body().getPrivacyPolicy());

                        // Errors in the notification settings are swallowed, so the four URLs
                        // saved above are kept.
                        try {
                            // set Setting Push Notification
                            preferences.prefNotificationEnable(response.body().getEnablePushNotifyModel());
                            preferences.prefNotificationEnableData(response.body().getNotificationDetailData());
                        } catch (Exception e) {
                        }

                    } catch (IllegalArgumentException e) {
                        // Only IllegalArgumentException is caught here. It is logged and reported
                        // as error 1.
                        log.logException(e);
                        view.onError(1);
                    }

                } else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
                    maintenanceDialogUtils.showDialog(context);
                } else {
                    view.onError(1);
                }
            }

            @Override
            public void onFailure(@NotNull Call<UserGetSetting> call, @NotNull Throwable t) {

                // This callback uses the injected context rather than the view's context for the
                // connectivity check.
                if (!NetworkUtil.isOnline(context)) {
                    //no internet
                    view.onError(0);
                    log.logException(String.valueOf(t.getMessage()));
                } else {
                    if (call.isCanceled()) {
                        Log.v("setting canceled", "Call was canceled");
                    } else {
                        // this is actual error
                        view.onError(1);
                        log.logException(String.valueOf(t.getMessage()));
                    }
                }
            }

        });
    }

    /**
     * Reports this device to the server as active for the user, then continues to the
     * password-reset check on a 200 response.
     */
    private void checkLoginStatus(final OAuthResponse oAuthResponse, LoginCredentials credentials) {
        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
        // Saves the token again, since checkIsResetPassword reads the auth token from preferences
        // rather than from this response.
        preferences.preferencesAuth(oAuthResponse.getAccessToken());
        // If no device token is stored yet, one is requested before the body is built. The body
        // reads whatever value preferences holds at that point.
        if(preferences.getDeviceToken().equals("")){
            InfoUtils.getFCMToken(preferences);
        }
        DeviceDetailsModels deviceDetailsModels = InfoUtils.getDeviceDetails(view.getContext());
        HashMap<String, String> body = new HashMap<>();
        body.put("fcmToken", preferences.getDeviceToken());
        body.put("udid", deviceDetailsModels.getUdid());
        body.put("osVersion", deviceDetailsModels.getOsVersion());
        body.put("user_id", clearmasking(credentials.getUserName()));
        body.put("brand", deviceDetailsModels.getBrand());
        body.put("model", deviceDetailsModels.getModel());
        body.put("status", "Active");
         loginstatus_call = ai.checkLoginStatus("Bearer " + oAuthResponse.getAccessToken(),
                "hmx01",
                ""+clearmasking(credentials.getUserName()),
                body
        );

        loginstatus_call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                customTrace.stop();
                // Only a 200 continues the chain. A 404, 502 or 503 shows the maintenance dialog,
                // and other codes lead to onLoginFailure.
                if (response.isSuccessful() && response.code() == 200) {
                    checkIsResetPassword(credentials);
                }
                else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
                    maintenanceDialogUtils.showDialog(context);
                }
                else {
                    onLoginFailure();
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                view.onshowLoading(false);
                customTrace.stop();

                if (!NetworkUtil.isOnline(view.getContext())) {
                    view.onError(0);

                } else {
                    if (call.isCanceled()) {
                        Log.v("Login Status canceled", "Call was canceled");
                    } else {
                        // this is actual error
                        onLoginFailure();
                    }
                }
            }
        });
        // Started after enqueue and stopped in either callback below.
        customTrace = FirebasePerformance.getInstance().newTrace(loginstatus_call.request().url().encodedPath());
        customTrace.start();

    }

    /**
     * Errors from showing the toast are swallowed, so the redirect to the login screen always
     * happens.
     */
    private void onLoginFailure() {
        view.onshowLoading(false);
        try{
            Toast.makeText(view.getContext(),view.getContext().getString(R.string.general_error),Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
        }
        view.navigateToLogin();
    }

    /**
     * Asks the server whether the user still has to reset the password. Only a confirmed "no"
     * stores the credentials and logs the user in.
     */
    private void checkIsResetPassword(final LoginCredentials credentials) {

        ApiInterface ai = new ApiClient().getClient().create(ApiInterface.class);
        if(preferences.getDeviceToken().equals("")){
            InfoUtils.getFCMToken(preferences);
        }
        resetPasswordCall = ai.checkIsResetPasswordDone("Bearer " + preferences.getAuthToken(),
                "hmx01",
                ""+clearmasking(credentials.getUserName())
        );

        resetPasswordCall.enqueue(new Callback<ResetPasswordCheckModel>() {
            @Override
            public void onResponse(@NotNull Call<ResetPasswordCheckModel> call, @NotNull Response<ResetPasswordCheckModel> response) {
                customTrace.stop();
                // Stays false unless the response is 200 with a body whose status is true. Every
                // other case, maintenance included, ends with error 2. For example, a 503 shows
                // the maintenance dialog and then error 2.
                boolean isSuccess=false;
                if (response.isSuccessful() && response.code()==200){
                    if(response.body()!=null) {
                        if (response.body().getStatus()){
                            isSuccess=true;
                            if(response.body()!=null) {
                                // A pending reset sends the user back to the login screen without
                                // saving the credentials.
                                if (response.body().getResetPassword()) {
                                    view.onshowLoading(false);
                                    view.navigateToLogin();
                                }
                                else {
                                    encryptCredentials(credentials);
                                }
                            }

                        }

                    }
                }
                else if (response.code() == 404 || response.code() == 502 || response.code() == 503) {
                    MaintenanceDialogUtils maintenanceDialogUtils = new MaintenanceDialogUtils();
                    maintenanceDialogUtils.showDialog(view.getContext());
                }
                // Runs after the branches above, so the maintenance path also hides loading and
                // reports error 2.
                if (!isSuccess) {
                    view.onshowLoading(false);
                    view.onError(2);
                }

            }

            @Override
            public void onFailure(@NotNull Call<ResetPasswordCheckModel> call, @NotNull Throwable t) {
                view.onshowLoading(false);
                customTrace.stop();
                try {
                    if (!NetworkUtil.isOnline(view.getContext())) {
                        view.onError(0);
                    } else if (call.isCanceled()) {
                        Log.v("Reset check canceled", "Call was canceled");
                    } else {
                        onLoginFailure();
                    }
                }
                catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        });
        customTrace = FirebasePerformance.getInstance().newTrace(resetPasswordCall.request().url().encodedPath());
        customTrace.start();
    }

    /**
     * Reverse of getUser: it serialises the user, encrypts it under the "user" label, and marks
     * the app as logged in and installed before showing the web view.
     */
    private void encryptCredentials(LoginCredentials credentials) {
        String data = Mapping.stringifyUser(credentials);
        String encryptedUser = encryptData.encryptInput("user", data);
        preferences.preferencesUser(encryptedUser);
        preferences.preferencesIsLoggedIn(true);
        preferences.preferencesIsAlreadyInstalled(true);
        view.showWebview();
    }

    /**
     * Returns the name unchanged. Every request in this class passes user names through it.
     */
    private String clearmasking(String userName) {
        return userName;
    }
}
