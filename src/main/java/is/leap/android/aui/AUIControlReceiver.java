/*
 * Turns one broadcast into calls on the running SDK instance's UI listener: a logging switch, an
 * API key to check, and a preview configuration parsed from JSON text. Nothing is done until an
 * instance exists and has a listener.
 */
package is.leap.android.aui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import is.leap.android.core.contract.UIContextContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the creator's control broadcasts (action "is.leap.android.aui.AUIControlReceiver")
 * and hands each extra to core: "enableLogs" (boolean), "apiKey" to verify, and "previewConfig"
 * (a JSON array) with optional "filterOptions" (a JSON object).
 */
public class AUIControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LeapAUIInternal instance = LeapAUIInternal.getInstance();
        UIContextContract.UIListener listener = instance == null ? null : instance.getUIListener();
        // Broadcasts that arrive before the SDK or its listener exists are dropped, not queued for
        // later.
        if (listener == null || intent == null) return;

        // The hasExtra guard keeps an absent flag from being read as false and passed on.
        if (intent.hasExtra("enableLogs")) {
            listener.enableLogsFromCreator(intent.getBooleanExtra("enableLogs", false));
        }
        if (intent.hasExtra("apiKey")) {
            listener.verifyApiKeyFromCreator(intent.getStringExtra("apiKey"));
        }
        String previewConfig = intent.getStringExtra("previewConfig");
        if (previewConfig != null) {
            try {
                // filterOptions is optional and is passed as null when absent.
                String filterOptions = intent.getStringExtra("filterOptions");
                // Both strings are parsed before the listener is called. A malformed filterOptions
                // therefore also drops a valid previewConfig, and the error is only logged.
                listener.onPreviewConfigReceived(new JSONArray(previewConfig),
                        filterOptions == null ? null : new JSONObject(filterOptions));
            } catch (JSONException e) {
                AUILog.logError("AUIControlReceiver: bad preview config", e);
            }
        }
    }
}
