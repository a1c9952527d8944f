/*
 * Models HTTP exchanges as plain objects. Request is a mutable builder holding the URL, query map,
 * headers, body bytes, logging flag and callbacks, and most setters chain. HttpRequestTask reads
 * these fields, appends getQueryString to the URL, reports download progress through fireProgress
 * and delivers the outcome through sendResponse. Response holds the raw bytes, status, message and
 * headers, with helpers that decode the body as a string or as JSON. Method collects the verb
 * strings passed to the Request constructor.
 */
package is.leap.android.core.networking.http;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import is.leap.android.core.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    /**
     * In HttpRequestTask, every status code that gets read reaches onResponse, including 4xx and
     * 5xx. Only an IOException reaches onFailure, and it comes with a null response.
     */
    public interface HttpCb {

        void onResponse(Request request, Response response);

        void onFailure(Request request, Response response, Exception e);
    }

    /**
     * percent is an integer from 0 to 100, derived from current divided by contentLength.
     */
    public interface ProgressCb {
        void progress(Request request, int current, int contentLength, int percent);
    }

    public static class Request {

        public final String method;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> header = new HashMap<>();
        public String uri;
        public ProgressCb progressCb;
        public HttpCb httpCb;
        public byte[] body;
        /**
         * When set, HttpRequestTask logs the method, URL, headers, request body, status and the
         * body of non-2xx/3xx responses.
         */
        public boolean loggingEnabled;

        public Request(String method) {
            this.method = method;
        }

        /**
         * Sets the text/plain type before encoding the string as UTF-8. A null string clears the
         * body but leaves any header that is already set. The JSON overloads call this method
         * first and then overwrite the type with application/json.
         */
        public Request body(String body) {
            if (body == null) {
                this.body = null;
                return this;
            }
            header("Content-Type", "text/plain");
            try {
                this.body = body.getBytes(UTF_8);
            } catch (UnsupportedEncodingException ignore) {
            }

            return this;
        }

        /**
         * Sets no Content-Type, so the caller must add one through header if the server needs it.
         */
        public Request body(byte[] bodyBytes) {
            if (bodyBytes == null) {
                body = null;
                return this;
            }
            body = bodyBytes;
            return this;
        }

        /**
         * Uses New Relic's instrumented toString to get the JSON text. The text/plain header set
         * by body(String) is then replaced, because this put comes after it.
         */
        public Request body(JSONObject body) {
            body(JSONObjectInstrumentation.toString(body));
            header("Content-Type", "application/json");
            return this;
        }

        /**
         * List.toString joins each object's JSON inside brackets, so two objects give text such as
         * [{"a":1}, {"b":2}], which is a valid JSON array.
         */
        public Request body(List<JSONObject> body) {
            body(body.toString());
            header("Content-Type", "application/json");
            return this;
        }

        public Request enableLog(boolean val) {
            loggingEnabled = val;
            return this;
        }

        public void fireProgress(int current, int contentLength) {
            if (progressCb == null) return;
            // Float division avoids integer truncation. For example, 1024 of 4096 gives 0.25 × 100
            // = 25. With contentLength 0, 0/0 is NaN and the int cast yields 0.
            progressCb.progress(this, current, contentLength, (int) (((float) current / (float) contentLength) * 100));
        }

        public Map<String, String> getHeader() {
            return header;
        }

        public String getQueryString() {
            // An empty query returns "", so the URI is used unchanged.
            if (query.isEmpty()) return "";
            StringBuilder sb = new StringBuilder("?");
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // The builder starts as "?" with length 1, so "&" goes only before the second and
                // later pairs. For example, {a=1, b="x y"} gives "?a=1&b=x+y", in HashMap order
                // and not insertion order.
                if (sb.length() > 1) sb.append("&");
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), UTF_8)).append("=").append(URLEncoder.encode(entry.getValue(), UTF_8));
                } catch (Exception ignore) {

                }
            }
            return sb.toString();
        }

        public Request header(String key, String value) {
            // A later put with the same key replaces the earlier value, so a header set after
            // body() overrides the Content-Type that body() chose.
            header.put(key, value);
            return this;
        }

        public Request header(Map<String, String> header) {
            this.header.putAll(header);
            return this;
        }

        public void onProgress(ProgressCb cb) {
            this.progressCb = cb;
        }

        public Request query(Map<String, String> map) {
            query.putAll(map);
            return this;
        }

        /**
         * Called by HttpRequestTask on its worker thread. Without a callback, an exception is only
         * printed and a successful response is dropped.
         */
        void sendResponse(Response response, Exception ex) {
            if (httpCb != null) {
                if (ex != null) {
                    httpCb.onFailure(this, response, ex);
                } else {
                    httpCb.onResponse(this, response);
                }
            } else if (ex != null) {
                ex.printStackTrace();
            }
        }

        public Request setHttpCb(HttpCb cb) {
            httpCb = cb;
            return this;
        }

        public Request url(String uri) {
            this.uri = uri;
            return this;
        }
    }

    public static class Response {
        public final byte[] data;
        public final String message;
        public final Map<String, List<String>> respHeaders;
        public final int status;


        public Response(byte[] data, int status, String message,
                        Map<String, List<String>> headerFields) {
            this.data = data;
            this.status = status;
            this.message = message;
            respHeaders = headerFields;
        }

        /**
         * An empty body gives an empty object instead of a JSONException. Text that is not JSON
         * still throws.
         */
        public JSONObject asJSONObject() throws JSONException {
            String body = asString();
            if (body.isEmpty()) {
                return new JSONObject();
            }
            return new JSONObject(body);
        }

        public String asString() {
            return AppUtils.bytesToString(data);
        }

    }

    /**
     * With SOURCE retention, the annotation exists only for compile-time checks. The constants are
     * plain strings passed to Request(String).
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {
        String DELETE = "DELETE";
        String GET = "GET";
        String POST = "POST";
        String PUT = "PUT";
    }

    /**
     * Charset name used by String.getBytes and URLEncoder.encode.
     */
    public static final String UTF_8 = "UTF-8";
}
