/*
 * Downloads files over HTTP through a shared priority download manager, writes each 200 response
 * body to disk, and reads a stored file back as text. Each download method builds a GET request
 * whose callback does the writing, then hands it to the manager, which queues it at the given
 * priority; the callback runs later, when the response arrives. The first overload skips cached
 * files and reports nothing, while the second reports the outcome to an optional listener and can
 * replace an existing file.
 */
package is.leap.android.core.data.repository;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.http.Http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileRepositoryImpl implements FileRepository {
    /**
     * Shared queue for both download methods; a request only reaches the network once handed to
     * it.
     */
    private final PriorityFileDownloadManager downloadManager;

    public FileRepositoryImpl(PriorityFileDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    public void download(final File file, String uri, Priority priority) {
        // Checked before sending, so a file already on disk causes no network request at all.
        if (file.exists()) {
            return;
        }

        Http.HttpCb httpCb = new Http.HttpCb() {
            @Override
            public void onFailure(Http.Request request, Http.Response response, Exception e) {
                LeapLogger.logConfig("download() : onFailure() : " + e.getMessage());
            }

            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                if (response.status == 200) {
                    // Checked again at response time because the file may have appeared while the
                    // request was pending.
                    if (file.exists()) {
                        return;
                    }

                    // Becomes true only after both the write and the close succeed, so any
                    // exception leaves it false.
                    boolean written = false;
                    try {
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        // The whole body is already held in response.data and goes to disk in one
                        // call.
                        fos.write(response.data);
                        fos.close();
                        written = true;
                        LeapLogger.logHttp("download() done for file : " + file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        LeapLogger.logHttpError(e.getMessage() + " : file : " + file.getAbsolutePath(), e);
                    } catch (IOException e) {
                        LeapLogger.logHttpError(e.getMessage() + " : file : " + file.getAbsolutePath(), e);
                    }
                    // A partly written file would stop every later download of it.
                    if (!written) file.delete();
                } else {
                    // A non-200 status only logs; nothing is written and no caller is told.
                    LeapLogger.logConfig("download() : failed,http status code : " + response.status);
                }
            }
        };

        // Logging for the request follows the global LeapCoreCache flag at the moment it is built.
        Http.Request request = new Http.Request("GET").enableLog(LeapCoreCache.isLogEnabled).setHttpCb(httpCb).url(uri);
        downloadManager.download(request, priority);

    }

    /**
     * Unlike the first overload, the request is always sent and the file is checked only when the
     * response arrives; override then decides whether an existing file is kept or replaced.
     * responseListener may be null, and each branch checks it before use.
     */
    @Override
    public void download(final String filePath, final String fileName, String uri, final ResponseListener responseListener, final Priority priority, final boolean override) {

        Http.HttpCb httpCb = new Http.HttpCb() {
            @Override
            public void onFailure(Http.Request request, Http.Response response, Exception e) {
                if (responseListener != null) {
                    responseListener.onFailure();
                }
            }

            @Override
            public void onResponse(Http.Request request, Http.Response response) {
                if (response.status == 200) {

                    File file = new File(filePath, fileName);
                    if (file.exists()) {
                        // Without override an existing file counts as success: the listener gets
                        // the fresh response, but the file on disk is left as it was.
                        if (!override) {
                            if (responseListener != null) {
                                responseListener.onSuccess(response);
                            }
                            return;
                        } else {
                            // The result is only logged; if deletion fails, the FileOutputStream
                            // below still truncates and rewrites the file.
                            boolean deleted = file.delete();
                            LeapLogger.logHttp("file deleted status: " + deleted + ": " + fileName);
                        }
                    }

                    boolean written = false;
                    try {
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(response.data);
                        fos.close();
                        written = true;
                        LeapLogger.logHttp("download() done for file : " + file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        LeapLogger.logHttpError(e.getMessage() + " : fileName : " + fileName, e);
                    } catch (IOException e) {
                        LeapLogger.logHttpError(e.getMessage() + " : fileName : " + fileName, e);
                    }

                    // A write that threw leaves no partial file and is reported as a failure.
                    if (!written) file.delete();
                    // For example, a 200 response whose write throws an IOException leaves written
                    // false, deletes the file and calls onFailure.
                    if (responseListener != null) {
                        if (written) responseListener.onSuccess(response);
                        else responseListener.onFailure();
                    }
                } else {
                    // Any other status, such as 404, writes nothing and is reported through
                    // onFailure.
                    LeapLogger.logHttp("download() : failed,http status code : " + response.status);
                    if (responseListener != null) {
                        responseListener.onFailure();
                    }
                }
            }
        };

        Http.Request request = new Http.Request("GET").enableLog(LeapCoreCache.isLogEnabled).setHttpCb(httpCb).url(uri);
        downloadManager.download(request, priority);

    }

    /**
     * Returns null both when the file is missing and when reading fails, so null means no usable
     * content.
     */
    @Override
    public String getFileContentDetail(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        if (!file.exists()) {
            return null;
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine drops line terminators, so lines are joined with no separator: a file
            // holding "a\nb" yields "ab".
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
