/*
 * Presenter for a legal-info screen that downloads a PDF by URL into the public Downloads folder
 * and hands the saved file to the view. onDownloadPdf gets the file name from FileUtils, enqueues
 * a Retrofit download and times it with a Firebase Performance trace. On success,
 * writeResponseBodyToDisk streams the body to that name, and the callback builds the same path
 * again for the view. The callback and the writer share the name through mfileName, so it must be
 * set before writing. setView must be called before any action.
 */
package com.zennelio.presenter;

import android.os.Environment;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zennelio.data.net.ApiClient;
import com.zennelio.data.net.ApiInterface;
import com.zennelio.di.PerActivity;
import com.zennelio.utils.FileUtils;
import com.zennelio.utils.MaintenanceDialogUtils;
import com.zennelio.view.LegalInfoContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@PerActivity
public class LegalInfoPresenter implements LegalInfoContract.Presenter {

    private LegalInfoContract.View view;
    private final FileUtils fileUtils;
    private Trace customTrace;
    /**
     * Name and URL of the download being handled. The writer reads mfileName to choose the output
     * file.
     */
    private String mfileName,mfileUrl;

    @Inject
    public LegalInfoPresenter(FileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    public void setView(LegalInfoContract.View view) {
        this.view = view;
    }

    /***
     * Presenter Method for Back Button
     */

    @Override
    public void onActionBack() {
        view.onNavigateToLogin();

    }

    /***
     * Downloads the PDF at the given url and shows it
     */

    @Override
    public void onDownloadPdf(String url) {
        // URL and file name are kept in fields that the callback and writer read. The callback
        // sets them back to its own, as a second download started before the first ends
        // overwrites them.
        mfileUrl=url;
        mfileName = fileUtils.getFileNameFromUrl(mfileUrl);
        final String fileUrl = mfileUrl, fileName = mfileName;
        ApiClient apiClient = new ApiClient();
        ApiInterface apiInterface = apiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> callDownload = apiInterface.downloadFileWithDynamicUrlSync(mfileUrl);
        // The local trace copy lets each callback stop its own trace even if a later download
        // replaces customTrace.
        final Trace trace = customTrace = FirebasePerformance.getInstance().newTrace(callDownload.request().url().encodedPath());
        customTrace.start();
        callDownload.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //Show Pdf
                trace.stop();
                mfileUrl = fileUrl;
                mfileName = fileName;
                // On success the body is written and the view gets the file. If the write returns
                // false, the view is told the URL failed.
                if (response.isSuccessful()) {
                    if (writeResponseBodyToDisk(response.body())) {
                        // This path must match the one in writeResponseBodyToDisk, or the view
                        // would be given a file other than the one written.
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + mfileName;
                        File file = new File(path);
                        view.onShowPdf(file);
                    } else {
                        view.onDownloadFail(mfileUrl);
                    }
                } else {
                     // Codes 404, 502 and 503 show the maintenance dialog, and any other failed
                     // code gets the generic toast.
                     if(response.code() == 404 || response.code() == 502 || response.code() == 503 ) {
                        new MaintenanceDialogUtils().showDialog(view.getContext());
                    } else {
                        //Generic Error
                        view.onGeneralErrorToast();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                trace.stop();
                //Generic Error
                view.onGeneralErrorToast();
            }
        });

    }


    /**
     * Copies the body to the Downloads folder under mfileName in chunks of up to 4096 bytes,
     * writing only the count each read returns until read gives -1. For example, a 10000-byte body
     * may arrive as reads of 4096, 4096 and 1808. It returns true once flushed and false on any
     * exception, including an I/O error or a null body. Try-with-resources closes both streams
     * either way.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + mfileName);

            byte[] fileReader = new byte[4096];

            try (InputStream inputStream = body.byteStream();
                 OutputStream outputStream = new FileOutputStream(pdfFile)) {

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                outputStream.flush();
            } catch (IOException e) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
