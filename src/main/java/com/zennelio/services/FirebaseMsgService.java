/*
 * Receives Firebase Cloud Messaging callbacks and routes them. Pushes that the Marketing Cloud SDK
 * recognizes go to its push manager; every other message becomes an EtradeNotification, built from
 * the notification block or, when there is none, from the data payload. getPath decides which data
 * key, if any, travels with that notification. When the token changes, it is either kept in
 * preferences or sent to TokenService with the stored user's credentials, and a freshly fetched
 * token is also handed to the Marketing Cloud push manager.
 */
package com.zennelio.services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennelio.data.net.model.LoginCredentials;
import com.zennelio.model.EtradeNotification;
import com.zennelio.utils.EncryptData;
import com.zennelio.utils.Mapping;
import com.zennelio.utils.SharedPrefsUtils;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import java.util.Map;

public class FirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Marketing Cloud pushes are handed off entirely and never reach the EtradeNotification
        // branches below.
        if (PushMessageManager.isMarketingCloudPush(message)) {
            SFMCSdk.requestSdk(sdk -> sdk.mp(pushModuleInterface -> pushModuleInterface.getPushMessageManager().handleMessage(message)));
        } else {
            //Aqui tenemos el mensaje que nos llega, se puede validar el tipo de mensaje antes de registrarlo
            if(message.getNotification() != null){
                // getPath gives urlPath precedence, so a payload holding both urlPath and key_1
                // takes the urlPath branch, and this branch runs only when urlPath is absent. In
                // both branches the data value and the key name are passed to EtradeNotification
                // together.
                if(getPath(message).equals("key_1")){
                    Map<String, String> data = message.getData();
                    new EtradeNotification(getApplicationContext(), message.getNotification().getBody(), message.getNotification().getTitle(), data.get("key_1"), "key_1");


                }else if(getPath(message).equals("urlPath")){
                    Map<String, String> data = message.getData();
                    new EtradeNotification(getApplicationContext(), message.getNotification().getBody(), message.getNotification().getTitle(), data.get("urlPath"), "urlPath");
                }else {
                    // A notification with no recognized data key is built with empty target and
                    // key strings.
                    new EtradeNotification(getApplicationContext(), message.getNotification().getBody(), message.getNotification().getTitle(), "", "");
                }
            }else{
                // For a data-only message, subtitle becomes the body and title the title; any
                // exception while building the notification is logged and the message is dropped.
                try {
                    new EtradeNotification(getApplicationContext(), message.getData().get("subtitle"), message.getData().get("title"),"","");
                }catch (Exception ex){
                    Log.e(TAG, String.valueOf(ex));
                }
            }
        }
    }

    /**
     * Returns the name of the first data key present, checked in the order urlPath then key_1, or
     * an empty string. It never returns null, so callers can call equals on the result directly.
     * Example: data {key_1: x} gives "key_1", and empty data gives "".
     */
    private String getPath(RemoteMessage message){
        if(message.getData() != null && message.getData().get("urlPath") != null ){
            return "urlPath";
        }else if(message.getData() != null && message.getData().get("key_1") != null){
            return "key_1";
        }else {
            return "";
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The token passed to this callback is stored or registered first. A fresh token is then
        // requested, and only if that request succeeds is it given to the Marketing Cloud push
        // manager.
        sendRegistrationToServer(s);

        // Any exception thrown while starting the token request is swallowed, so it does not
        // affect the registration already done above.
        try {
            FirebaseMessaging.getInstance().
                    getToken().
                    addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            SFMCSdk.requestSdk(sfmcSdk -> sfmcSdk.
                                    mp(pushModuleInterface -> pushModuleInterface.getPushMessageManager().setPushToken(task.getResult())));
                        }
                    });
        } catch (Exception ex) {
        }

    }

    /**
     * Runs on every token refresh; whether the token goes to preferences or to the server depends
     * on the login state read at that moment.
     */
    private void sendRegistrationToServer(String token) {
        SharedPrefsUtils pref = new SharedPrefsUtils(getApplicationContext());

        // The token is stored only while nobody is logged in. InfoUtils.getFCMToken follows the
        // same rule. While a user is logged in, TokenService registers it for that user.
        if (!pref.userLoggedIn()) {
            pref.preferencesToken(token);
        } else {
            // The stored user value goes through EncryptData.decryptInput and
            // Mapping.unStringifyUser to recover the user name and password, which TokenService
            // needs alongside the token. The extra names must match the keys TokenService reads.
            LoginCredentials user = Mapping.unStringifyUser(new EncryptData().decryptInput("user", pref.getUser()));
            startService(new Intent(this, TokenService.class).putExtra("token_service_token", token)
                    .putExtra("token_service_username", user.getUserName())
                    .putExtra("token_service_password", user.getPassword()));
        }
    }
}
