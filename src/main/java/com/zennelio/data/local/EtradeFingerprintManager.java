/*
 * Wraps the injected Context so callers can fetch the system FingerprintManager through provideFM.
 * Each call looks the service up again.
 */
package com.zennelio.data.local;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import javax.inject.Inject;

/**
 * Hands out the system fingerprint service for the fingerprint unlock.
 */
public class EtradeFingerprintManager {

    private final Context context;

    @Inject
    public EtradeFingerprintManager(Context context) {
        this.context = context;
    }

    public FingerprintManager provideFM() {
        // getSystemService returns null where the device offers no fingerprint service.
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
