/*
 * Contract for saving remote files to disk at a queue priority and reading saved content back; one
 * download takes a target File with no callback, the other a folder and name and reports through
 * ResponseListener.
 */
package is.leap.android.core.data.repository;

import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.http.Http;

import java.io.File;

/**
 * Downloads files into the SDK's folders and reads them back.
 */
public interface FileRepository {

    void download(File file, String uri, Priority priority);

    void download(String dir, String name, String uri, ResponseListener listener, Priority priority, boolean override);

    String getFileContentDetail(String dir, String name);

    interface ResponseListener {
        void onSuccess(Http.Response response);

        void onFailure();
    }
}
