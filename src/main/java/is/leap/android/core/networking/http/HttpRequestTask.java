/*
 * Runs one Http.Request as a blocking HttpURLConnection call on a pool thread. run records
 * timestamps around openConnection. openConnection builds the URL with its query string, wraps the
 * connection with Firebase Performance and New Relic instrumentation, applies the method, headers
 * and body, and connects. readResponse then reads the status, headers and body, fires progress,
 * hands the Response to the request's callback and reports the whole exchange through Bootstrap.
 * An IOException from either step reaches the callback as a failure.
 */
package is.leap.android.core.networking.http;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.bootstrap.Bootstrap;
import is.leap.android.core.networking.Priority;
import is.leap.android.core.networking.PriorityRunnable;
import is.leap.android.core.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestTask extends PriorityRunnable {

    /**
     * Replaceable through setRequest, so run uses whichever request is set at the moment it
     * executes.
     */
    private Http.Request request;

    public HttpRequestTask(Http.Request request) {
        this.request = request;
    }

    public HttpRequestTask(Http.Request request, Priority priority) {
        super(priority);
        this.request = request;
    }

    private void readResponse(HttpURLConnection connection, long startTime, long endTime) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        InputStream responseStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();

            int statusCode = connection.getResponseCode();
            if (request.loggingEnabled)
                LeapLogger.logHttp("Response Status Code : " + statusCode + " for URL: " + connection.getURL());
            String statusMessage = connection.getResponseMessage();

            // A case-insensitive TreeMap lets "content-length" match the lookup below.
            // HttpURLConnection stores the status line under a null key, which is removed first
            // because this comparator throws on null. The platform map is copied into a HashMap
            // because that map cannot be modified.
            Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Map<String, List<String>> headerFields = new HashMap<String, List<String>>(connection.getHeaderFields());
            headerFields.remove(null);
            responseHeaders.putAll(headerFields);

            // 2xx and 3xx codes read the input stream. All other codes read the error stream, which
            // is null when the answer has no body.
            boolean success = statusCode >= 200 && statusCode < 400;
            // 2xx and 3xx codes read the input stream. All other codes read the error stream,
            // which is null when the response has no body.
            responseStream = success ? connection.getInputStream() : connection.getErrorStream();

            boolean hasContentLength = responseHeaders.containsKey("Content-Length");
            int contentLength = hasContentLength
                    ? Integer.parseInt(responseHeaders.get("Content-Length").get(0))
                    : -1;
            // Progress fires only when the length is known, so a response without Content-Length
            // reports none. The sequence is 0, then the running total after each read, then a
            // final call at contentLength so callers always see 100%.
            if (contentLength != -1)
                request.fireProgress(0, contentLength);
            // Reads in chunks of up to 4096 bytes. For example, a 10000-byte body yields at least
            // three reads, each followed by a progress call.
            byte[] data = new byte[4096];
            int totalBytesRead = 0;
            int bytesRead;
            // A null error stream skips the loop and leaves an empty data array.
            while (responseStream != null && (bytesRead = responseStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, bytesRead);
                totalBytesRead += bytesRead;
                if (contentLength != -1)
                    request.fireProgress(totalBytesRead, contentLength);
            }
            if (contentLength != -1)
                request.fireProgress(contentLength, contentLength);
            Http.Response response = new Http.Response(byteArrayOutputStream.toByteArray(), statusCode, statusMessage, responseHeaders);

            if (request.loggingEnabled && !success)
                LeapLogger.logHttp("Response Body : " + response.asString());

            // The callback runs on this executor thread, not the main thread, and it runs before
            // the event report.
            request.sendResponse(response, null);
            // startTime and endTime come from run. The request body and the response body are
            // decoded to strings for the report.
            Bootstrap.reportEvent(request.method, request.header, request.uri, AppUtils.bytesToString(request.body), request.query, startTime, endTime, response.respHeaders, statusCode, response.asString(), response.message);
        } finally {
            // The finally block disconnects and closes both streams even when the callback or the
            // report throws.
            connection.disconnect();
            if (byteArrayOutputStream != null)
                byteArrayOutputStream.close();
            if (responseStream != null)
                responseStream.close();
        }
    }

    private HttpURLConnection openConnection() throws IOException {
        String url = request.uri + request.getQueryString();

        URL mUrl = new URL(url);
        URLConnection instrumented = (URLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
        HttpURLConnection connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(instrumented);
        connection.setRequestMethod(request.method);
        // Only the connect timeout is set, at 10 seconds. No read timeout is set here.
        connection.setConnectTimeout(10 * 1000);
        connection.setDoInput(true);
        if (request.loggingEnabled) {
            LeapLogger.logHttp("Method : " + request.method + " : URL : " + mUrl);
            if (!request.header.isEmpty())
                LeapLogger.logHttp("Headers : " + request.header);
            if (request.body != null)
                LeapLogger.logHttp("Request Body : " + AppUtils.bytesToString(request.body));
        }
        // Headers must be applied before getOutputStream, because request properties cannot be
        // changed once the connection is open.
        for (Map.Entry<String, String> entry : request.header.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        if (request.body != null) {
            connection.setDoOutput(true);
            // getOutputStream opens the connection itself, so the connect call below then has no
            // further effect.
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(request.body);
            outputStream.close();
        }
        connection.connect();
        return connection;
    }

    public Http.Request getRequest() {
        return request;
    }

    public void setRequest(Http.Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            long requestStart = System.nanoTime();
            HttpURLConnection connection = openConnection();
            // The end timestamp is taken before readResponse, so the reported duration covers
            // opening, sending and connecting but not reading the response.
            readResponse(connection, requestStart, System.nanoTime());
        } catch (IOException e) {
            request.sendResponse(null, e);
            e.printStackTrace();
        }
    }
}
