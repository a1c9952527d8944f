/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which no
 * registry serves: the SDK's entry point. requestSdk hands the one SDK instance to the caller at
 * once; mp hands on its push module, whose PushMessageManager records what the app gives it.
 */
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;

public final class SFMCSdk {

    private static final SFMCSdk INSTANCE = new SFMCSdk();

    private final PushMessageManager pushMessageManager = new PushMessageManager();
    private final PushModuleInterface pushModule = () -> pushMessageManager;

    private SFMCSdk() {
    }

    public static void requestSdk(SFMCSdkReadyListener listener) {
        listener.ready(INSTANCE);
    }

    public void mp(PushModuleReadyListener listener) {
        listener.ready(pushModule);
    }
}
