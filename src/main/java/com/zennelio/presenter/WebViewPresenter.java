/*
 * Handles file downloads, mail and phone links, and saving the user after a password reset, for a
 * web view screen. onDownloadFile records the file's name, URL, MIME type and user agent, then
 * checkStoragePermissions asks for both storage permissions through MayI. Once both are granted,
 * getPdfDocument enqueues the download with the web view's cookies and registers downloadReceiver,
 * which opens the file when that download completes and then unregisters. The download fields are
 * shared state across these steps, so a new onDownloadFile replaces the name and id of a pending
 * one. onResetSuccessAction stores the encrypted user and the login flags.
 */
package com.zennelio.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.zennelio.R;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.di.PerActivity;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.FileUtils;
import com.zennelio.utils.LogUtil;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.zennelio.view.WebviewContract;
import com.zennelio.view.fragment.WebViewFragment;
import com.thanosfisherman.mayi.MayI;
import com.thanosfisherman.mayi.PermissionBean;
import com.thanosfisherman.mayi.PermissionToken;

import java.io.File;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;

@PerActivity
public class WebViewPresenter implements WebviewContract.Presenter {
    /**
     * Used to start the permission check and to read strings for error toasts.
     */
    private final Activity activity;
    private final LogUtil log;
    private final Context context;
    private final SharedPrefsUtils preferences;
    private final EncryptData encryptData;
    /**
     * Set by setView; every download, link and reset action calls it.
     */
    private WebViewFragment view;

    /**
     * Set by onDownloadFile and read later, both for the request title and for the saved file's
     * path.
     */
    private String fileName;
    private String fileUrl;
    private String mimetype;
    private String userAgent;
    /**
     * Starts at -1 and holds the id returned by the last enqueue, which the receiver compares
     * against each completion broadcast.
     */
    private long downloadId = -1;
    /**
     * Opens the finished file and unregisters itself after the completion broadcast of the last
     * enqueued download, so each download registers it again.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // broadcast receiver notified when a download completes
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            try {
                // -1 is the default when the extra is absent. Only the download that getPdfDocument
                // enqueued last opens.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // A null action makes requireNonNull throw, which the catch below logs.
                if (downloadId == WebViewPresenter.this.downloadId && Objects.requireNonNull(intent.getAction()).equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    log.logDebug(Long.toString(downloadId));
                    // The file the download manager saved, which adds a number to a name already
                    // taken; else the path setDestinationInExternalPublicDir in getPdfDocument names.
                    String pathFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
                    File file = FileUtils.downloadedFile(ctxt, downloadId, new File(pathFolder));
                    view.onOpenFile(file);
                    // Unregisters only after the matching download opens; if that broadcast never
                    // arrives, the receiver stays registered.
                    Objects.requireNonNull(view.getContext()).unregisterReceiver(this);
                }
            } catch (Exception e) {
                // On any failure the receiver stays registered and the file is not opened.
                Log.e("Error", String.valueOf(e));
            }
        }
    };

    @Inject
    public WebViewPresenter(Activity activity, Context context, LogUtil log, EncryptData encryptData,
                             SharedPrefsUtils preferences) {
        this.activity = activity;
        this.context = context;
        this.log = log;
        this.preferences = preferences;
        this.encryptData = encryptData;

    }

    public void setView(WebViewFragment view) {
        this.view = view;
    }

    public void onDownloadFile(String url, String userAgent, String contentDisposition, String
            mimetype) {
        // The name comes from the URL, the Content-Disposition header and the MIME type; for
        // example, a URL ending in /docs/report.pdf with no disposition and application/pdf gives
        // report.pdf.
        this.fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        this.fileUrl = url;
        this.mimetype = mimetype;
        this.userAgent = userAgent;
        checkStoragePermissions();
    }

    /**
     * Needs both read and write storage. The rationale, result and error callbacks below decide
     * whether to download.
     */
    public void checkStoragePermissions() {
        MayI.Companion.withActivity(activity).withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE).onRationale(this::permissionRationaleMulti)
                .onResult(this::permissionResultMulti)
                .onErrorListener(this::inCaseOfError)
                .check();
    }

    /**
     * The library's Kotlin callbacks expect a kotlin.Unit result; these handlers return null.
     */
    private kotlin.Unit inCaseOfError(Exception e) {
        Log.e("Error", e.getMessage());
        view.showToastMessage(activity.getString(R.string.general_error));
        return null;
    }

    /**
     * When both permissions are already granted, the download starts directly. Otherwise the
     * request goes on to the system prompt.
     */
    private kotlin.Unit permissionRationaleMulti(
            PermissionBean[] permissions, PermissionToken token) {
        if (isPermissionGranted(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isPermissionGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPdfDocument();
        } else {
            token.continuePermissionRequest();
        }
        return null;
    }

    /**
     * A permission missing from the array counts as not granted.
     */
    private boolean isPermissionGranted(PermissionBean[] permissions, String permission) {
        for (PermissionBean permi : permissions) {
            if (permi.getName().equals(permission)) {
                return permi.isGranted();
            }
        }
        return false;
    }

    private boolean isPermissionPermanentlyDenied(PermissionBean[] permissions, String permission) {
        for (PermissionBean permi : permissions) {
            if (permi.getName().equals(permission)) {
                return permi.isPermanentlyDenied();
            }
        }
        return false;
    }

    /**
     * Both granted starts the download. Both permanently denied opens the settings dialog. Any
     * other mix, including only one granted, shows a toast and asks again.
     */
    private kotlin.Unit permissionResultMulti(PermissionBean[] permissions) {
        if (isPermissionGranted(permissions, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                isPermissionGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getPdfDocument();
        } else if (isPermissionPermanentlyDenied(permissions, Manifest.permission
                .READ_EXTERNAL_STORAGE) && isPermissionPermanentlyDenied(permissions, Manifest
                .permission.WRITE_EXTERNAL_STORAGE)) {
            view.permissionPermanitlyDeniedDialog();
        } else {
            view.showToastMessage(context.getString(R.string.provide_permission_request));
            view.requestPermissionDialog();
        }
        return null;
    }


    private void getPdfDocument() {
        try {
            // The download manager makes its own request, so the web view's cookies for this URL
            // and its user agent are copied onto it as headers.
            String cookies = CookieManager.getInstance().getCookie(fileUrl);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
            request.setMimeType(mimetype)
                    .addRequestHeader("cookie", cookies)
                    .addRequestHeader("User-Agent", userAgent)
                    .setTitle(fileName)
                    .allowScanningByMediaScanner();
            // Keeps a notification visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves under the public Downloads folder with fileName, numbered by the download
            // manager when that name is taken.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager dm = (DownloadManager) Objects.requireNonNull(view.getContext()).getSystemService(Context.DOWNLOAD_SERVICE);
            // The id returned here is the only one the receiver will act on.
            downloadId = dm.enqueue(request);
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.downloading), Toast.LENGTH_LONG).show();
            // downloading the file can take time, so we register
            // a broadcast receiver to be notified when it completes
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver is registered after enqueue and stays until this download's completion
            // broadcast arrives.
            view.getContext().registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
            // Any failure here is only logged; the user sees no message and no receiver is
            // registered.
            Log.e("Error", String.valueOf(e));
        }
    }

    @Override
    public void onMailAction(String url) {
        // The mailto URL is parsed into its address and fields before the view opens an email
        // request.
        view.onEmailRequest(MailTo.parse(url));
    }

    @Override
    public void onPhoneAction(String url) {
        view.onPhoneRequest(url);

    }

    /**
     * Stores the user encrypted under the key name "user", the same key the presenters' getUser
     * methods decrypt with. It then sets the logged-in and installed flags and goes to the main
     * screen.
     */
    @Override
    public void onResetSuccessAction(LoginCredentials user) {
        String stringUser = Mapping.stringifyUser(user);
        String encryptUser = encryptData.encryptInput("user", stringUser);
        preferences.preferencesUser(encryptUser);
        //Change user preferences
        preferences.preferencesIsLoggedIn(true);
        preferences.preferencesIsAlreadyInstalled(true);
        //navigate to home after
        view.navigateToEtrade();
    }

    /**
     * Saves the same user and flags as onResetSuccessAction but leaves navigation to the caller.
     */
    @Override
    public void onResetSuccessActionWithoutNavigate(LoginCredentials user) {
        String stringUser = Mapping.stringifyUser(user);
        String encryptUser = encryptData.encryptInput("user", stringUser);
        preferences.preferencesUser(encryptUser);
        //Change user preferences
        preferences.preferencesIsLoggedIn(true);
        preferences.preferencesIsAlreadyInstalled(true);
    }
}
