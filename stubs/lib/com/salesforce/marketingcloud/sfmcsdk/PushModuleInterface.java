/*
 * Stand-in for the Salesforce Marketing Cloud SDK: its push module.
 */
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;

public interface PushModuleInterface {
    PushMessageManager getPushMessageManager();
}
