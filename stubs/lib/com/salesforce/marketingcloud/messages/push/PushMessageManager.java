/*
 * Stand-in for the Salesforce Marketing Cloud SDK's PushMessageManager: tells a Marketing Cloud
 * push apart (its data carries "_sid" = "SFMC") and records the messages and the push token that
 * the app hands it.
 */
package com.salesforce.marketingcloud.messages.push;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PushMessageManager {

    private final List<RemoteMessage> handledMessages = Collections.synchronizedList(new ArrayList<>());
    private volatile String pushToken;

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && "SFMC".equals(message.getData().get("_sid"));
    }

    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) {
            return false;
        }
        handledMessages.add(message);
        return true;
    }

    public void setPushToken(String token) {
        this.pushToken = token;
    }

    public String getPushToken() {
        return pushToken;
    }

    public List<RemoteMessage> getHandledMessages() {
        return new ArrayList<>(handledMessages);
    }
}
