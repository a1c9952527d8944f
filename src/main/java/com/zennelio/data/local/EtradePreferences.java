/*
 * Builds an EncryptedPreferences handle over the named preference file, keyed by a fixed password
 * constant, for any code that injects EtradePreferences. Each provideEtradePreferences call
 * constructs a new handle.
 */
package com.zennelio.data.local;

import android.content.Context;

import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import javax.inject.Inject;

/**
 * The app's one preference store: every value is kept encrypted in the "etrade_preferences" file.
 */
public class EtradePreferences {

    private static final String PREFERENCE_NAME = "etrade_preferences";
    private static final String ENCRYPTION_PASSWORD = "etrade_pref_key";

    private final Context context;

    @Inject
    public EtradePreferences(Context context) {
        this.context = context;
    }

    public EncryptedPreferences provideEtradePreferences() {
        // Values written through one handle can be read through another only because every handle
        // uses the same file name and password.
        return new EncryptedPreferences.Builder(context)
                .withPreferenceName(PREFERENCE_NAME)
                .withEncryptionPassword(ENCRYPTION_PASSWORD)
                .build();
    }
}
