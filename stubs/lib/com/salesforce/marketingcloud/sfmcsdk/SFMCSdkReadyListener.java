/*
 * Stand-in for the Salesforce Marketing Cloud SDK: the callback that SFMCSdk.requestSdk calls.
 */
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {
    void ready(SFMCSdk sdk);
}
