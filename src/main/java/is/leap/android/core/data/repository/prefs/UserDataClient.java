/*
 * Sends a user-properties JSON body to the profile URL for the cached API key as an HTTP PUT with
 * analytics headers. The outcome is only logged.
 */
package is.leap.android.core.data.repository.prefs;

import is.leap.android.core.LeapLogger;
import is.leap.android.core.data.LeapCoreCache;
import is.leap.android.core.networking.BaseRequest;
import is.leap.android.core.networking.http.Http;
import is.leap.android.core.networking.http.RequestDispatcher;

import java.util.Map;

import org.json.JSONObject;

public class UserDataClient extends BaseRequest {
    private Http.Request buildRequest(JSONObject userProps, Http.HttpCb httpCb) {
        // The API key, UID and logging flag are read from LeapCoreCache when the request is built,
        // not when it is sent.
        return new Http.Request("PUT")
                .url(profileUrl(LeapCoreCache.apiKey))
                .enableLog(LeapCoreCache.isLogEnabled)
                .body(userProps)
                .setHttpCb(httpCb)
                .header(authHeaders());
    }

    private Map<String, String> authHeaders() {
        return analyticsHeaders(LeapCoreCache.apiKey, LeapCoreCache.leapUID);
    }

    void sendUserData(JSONObject userProps) {
        Http.Request request = buildRequest(userProps, new Http.HttpCb() {
            @Override public void onResponse(Http.Request request, Http.Response response) {
                int code = response.status;
                // Only status 200 counts as success; for example, 204 is logged as a failure with
                // its code.
                String msg = code == 200 ? "user data successfully sent" : "user data sending failed with code : " + code;
                LeapLogger.logAnalytics(msg);
            }

            @Override public void onFailure(Http.Request request, Http.Response response, Exception e) {
                LeapLogger.logAnalytics("user data sending failed: " + e.getMessage());
            }
        });

        // Sent once with no retry; the callbacks only log.
        new RequestDispatcher()
                .setRequest(request)
                .send();
    }
}
