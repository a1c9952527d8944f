/*
 * Holds settings returned by the server and filled in by Gson: seven strings, a raw JsonArray of
 * notification popup details, and a Boolean flag for that popup. Each field has a plain getter and
 * setter, with no checks or conversion. Every field has @Expose, so Gson still reads it when it is
 * set up to handle only exposed fields. Any key missing from the JSON leaves its field null.
 */
package com.zennelio.data.net.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserGetSetting {

    /**
     * The JSON keys in this class are camelCase, while UserSetting uses keys that start with a
     * capital letter for its two URLs. The two classes cannot parse each other's payloads.
     */
    @SerializedName("forgotPasswordPageUrl")
    @Expose
    private String forgotPasswordPageUrl;
    @SerializedName("forgotPasswordSuccessUrl")
    @Expose
    private String forgotPasswordSuccessUrl;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("logoutUrl")
    @Expose
    private String logoutUrl;
    @SerializedName("privacyPolicy")
    @Expose
    private String privacyPolicy;
    @SerializedName("termsConditions")
    @Expose
    private String termsConditions;
    @SerializedName("welcomePageUrl")
    @Expose
    private String welcomePageUrl;
    /* Notification popup JSON Array */
    @SerializedName("allowPushNotificationPopupDetails")
    @Expose
    private JsonArray notificationDetailData;
    /* Notification popup JSON enabled flag property*/
    @SerializedName("allowPushNotificationPopup")
    @Expose
    private Boolean enablePushNotifyModel;

    public String getForgotPasswordPageUrl() {
        return forgotPasswordPageUrl;
    }

    public void setForgotPasswordPageUrl(String forgotPasswordPageUrl) {
        this.forgotPasswordPageUrl = forgotPasswordPageUrl;
    }

    public String getForgotPasswordSuccessUrl() {
        return forgotPasswordSuccessUrl;
    }

    public void setForgotPasswordSuccessUrl(String forgotPasswordSuccessUrl) {
        this.forgotPasswordSuccessUrl = forgotPasswordSuccessUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public String getTermsConditions() {
        return termsConditions;
    }

    public void setTermsConditions(String termsConditions) {
        this.termsConditions = termsConditions;
    }

    public String getWelcomePageUrl() {
        return welcomePageUrl;
    }

    public void setWelcomePageUrl(String welcomePageUrl) {
        this.welcomePageUrl = welcomePageUrl;
    }

    /**
     * get Json Array notification detail data.
     */
    public JsonArray getNotificationDetailData() {
        // Returns the popup details exactly as parsed, with no typing. Callers must walk the
        // elements and check for null themselves when the key was absent.
        return notificationDetailData;
    }

    /**
     * set Json Array notification detail data.
     */
    public void setNotificationDetailData(JsonArray notificationDetailData) {
        this.notificationDetailData = notificationDetailData;
    }

    /**
     * This is a Boolean object, not a primitive, so it is null when "allowPushNotificationPopup"
     * is missing. Unboxing it straight into a boolean would throw a NullPointerException.
     */
    public Boolean getEnablePushNotifyModel() {
        return enablePushNotifyModel;
    }

    public void setEnablePushNotifyModel(Boolean enablePushNotifyModel) {
        this.enablePushNotifyModel = enablePushNotifyModel;
    }
}
