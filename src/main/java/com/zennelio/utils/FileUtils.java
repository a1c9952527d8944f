/*
 * Provides helpers for downloaded files: deriving a file name from a URL, locating the file
 * DownloadManager actually saved, and checking a runtime permission. The URL helper logs through
 * the injected LogUtil, while the static helpers need only a Context.
 */
package com.zennelio.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.zennelio.di.PerActivity;

import java.io.File;

import javax.inject.Inject;

@PerActivity
public class FileUtils {
    String mUrl;
    private LogUtil log;


    @Inject
    public FileUtils(LogUtil log) {
        this.log = log;
    }

    public FileUtils() {
        this.log = new LogUtil();
    }

    /**
     * Takes the text after the last slash and turns %20 into spaces, so docs/my%20form.pdf gives
     * my form.pdf. With no slash, lastIndexOf returns -1 and the whole string is kept. A null url
     * ends in the catch and returns legal.
     */
    public String getFileNameFromUrl(String url) {
        String fileName = "";
        try {
            int index = url.lastIndexOf('/');
            fileName = url.substring(index + 1).replace("%20", " ");
        } catch (Exception ex) {
            log.logException(ex);
            fileName = "legal";
        }
        return fileName;
    }

    /**
     * The file the download manager saved for that download, which adds a number to a name
     * already taken; else the given file.
     */
    public static File downloadedFile(Context context, long downloadId, File orElse) {
        // The query is filtered to the one download id, so the cursor holds at most one row.
        Cursor saved = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId));
        // With no row, or a null local URI, the method returns the fallback file.
        String localUri = saved.moveToFirst() ? saved.getString(saved.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
        // The cursor is closed before the result is built, so it is released on both outcomes.
        saved.close();
        return localUri != null ? new File(Uri.parse(localUri).getPath()) : orElse;
    }

    public static void writeLogToFile(Context context, String promptValue, String data) {
    }


    public interface PERMISSIONS {
        String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    /**
     * Only PERMISSION_GRANTED gives true; any other result or any exception gives false.
     */
    public static Boolean checkPermission(Context context, String permission) {
        try {

            int permissionCheck = ActivityCompat.checkSelfPermission(context, permission);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                return false;
            } else {

                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
