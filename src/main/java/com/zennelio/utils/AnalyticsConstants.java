/*
 * Holds the string names used for analytics: screen names for the login, recovery and
 * account-switch screens, and event names for switching between PIN and fingerprint login.
 */
package com.zennelio.utils;

public class AnalyticsConstants {
    //Screen names
    public static final String LOGIN_PIN = "HMX_Login_pin";
    public static final String LOGIN_FINGERPRINT = "HMX_Login_fingerprint";
    public static final String FORGOT_PASSWORD = "HMX_Forgot_password";
    public static final String FORGOT_PIN = "HMX_Forgot_pin";
    public static final String SWITCH_ACCOUNT = "HMX_Switch_account";

    //Events
    public static final String PIN_TO_FINGERPRINT = "HMX_Pin_to_fingerprint";
    public static final String FINGERPRINT_TO_PIN = "HMX_Fingerprint_to_pin";


}
