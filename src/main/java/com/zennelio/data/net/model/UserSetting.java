/*
 * Carries a welcome page URL and a forgot-password page URL, mapped by Gson from the keys
 * "WelcomePageUrl" and "ForgotPasswordPageUrl". The class has no setters, so values come only from
 * the constructor or from Gson writing the fields directly.
 */
package com.zennelio.data.net.model;

import com.google.gson.annotations.SerializedName;

public class UserSetting {

    @SerializedName("WelcomePageUrl")
    private String welcomePageUrl;

    @SerializedName("ForgotPasswordPageUrl")
    private String forgotPasswordPageUrl;

    /**Constructor for class
     *
     * @param welcomePageUrl : welcomePage URL
     * @param forgotPasswordPageUrl : ForgotPassword Page URL
     */
    public UserSetting(String welcomePageUrl, String forgotPasswordPageUrl) {
            this.welcomePageUrl = welcomePageUrl;
            this.forgotPasswordPageUrl = forgotPasswordPageUrl;
    }

    public String getWelcomePageUrl() {
        return welcomePageUrl;
    }

    public String getForgotPasswordPageUrl() {
        return forgotPasswordPageUrl;
    }
}
