package com.zennelio.data.net.util;

/**
 * Keys shared by the classes that store and read the user's settings.
 */
public class Constants {

    /** Preference key of the stored PIN (signed, or plain below API 18). */
    public static final String PREF_KEY_USER_PIN = "user_pin";
}
