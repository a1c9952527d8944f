/*
 * Stand-in for the Salesforce Marketing Cloud SDK: the callback that SFMCSdk.mp calls.
 */
package com.salesforce.marketingcloud.sfmcsdk;

public interface PushModuleReadyListener {
    void ready(PushModuleInterface pushModule);
}
