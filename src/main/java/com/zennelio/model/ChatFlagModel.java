/*
 * Gson-mapped holder for server flags: chat bot, web chat, sign-up buttons, external links,
 * maintenance mode, automatic login and the latest Android version for forced updates.
 * @SerializedName maps each JSON key, and @Expose marks the field for Gson setups that only read
 * exposed fields. All flags are boxed Boolean, so a key missing from the JSON leaves null, and
 * callers that unbox must check for null first.
 */
package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatFlagModel {

    @Expose
    @SerializedName("chatBotFlag")
    private Boolean chatBotFlag;
    @Expose
    @SerializedName("whatFixFlag")
    private Boolean whatFixFlag;
    /**
     * Held as a String, unlike the Boolean flags beside it, so callers get the raw text.
     */
    @Expose
    @SerializedName("exExternalLinkFlag")
    private String exExternalLinkFlag;
    @Expose
    @SerializedName("exSignUpButtonFlag")
    private Boolean exSignUpButtonFlag;
    @Expose
    @SerializedName("newExternalLinkFlag")
    private String newExternalLinkFlag;
    @Expose
    @SerializedName("newSignUpButtonFlag")
    private Boolean newSignUpButtonFlag;
    @Expose
    @SerializedName("webChatFlag")
    private Boolean webChatFlag;
    @Expose
    @SerializedName("maintenanceMode")
    private Boolean maintenanceMode;
    /**
     * The JSON key enableAutomaticLogin differs from the field name; renaming the field is
     * harmless, but changing the annotation value breaks parsing of this flag.
     */
    @Expose
    @SerializedName("enableAutomaticLogin")
    private Boolean autoLogin;
    /**
     * Read from androidFULatestVersion and kept as a String, so any comparison with the installed
     * version is left to the caller.
     */
    @Expose
    @SerializedName("androidFULatestVersion")
    private String forceUpdateAppVersion;

    public Boolean getWhatFixFlag() {
        return whatFixFlag;
    }

    public void setWhatFixFlag(Boolean whatFixFlag) {
        this.whatFixFlag = whatFixFlag;
    }

    public String getExExternalLinkFlag() {
        return exExternalLinkFlag;
    }

    public void setExExternalLinkFlag(String exExternalLinkFlag) {
        this.exExternalLinkFlag = exExternalLinkFlag;
    }

    public Boolean getExSignUpButtonFlag() {
        return exSignUpButtonFlag;
    }

    public void setExSignUpButtonFlag(Boolean exSignUpButtonFlag) {
        this.exSignUpButtonFlag = exSignUpButtonFlag;
    }

    public String getNewExternalLinkFlag() {
        return newExternalLinkFlag;
    }

    public void setNewExternalLinkFlag(String newExternalLinkFlag) {
        this.newExternalLinkFlag = newExternalLinkFlag;
    }

    public Boolean getNewSignUpButtonFlag() {
        return newSignUpButtonFlag;
    }

    public void setNewSignUpButtonFlag(Boolean newSignUpButtonFlag) {
        this.newSignUpButtonFlag = newSignUpButtonFlag;
    }

    public Boolean getWebChatFlag() {
        return webChatFlag;
    }

    public void setWebChatFlag(Boolean webChatFlag) {
        this.webChatFlag = webChatFlag;
    }

    public Boolean getChatBotFlag() {
        return chatBotFlag;
    }

    public void setChatBotFlag(Boolean chatBotFlag) {
        this.chatBotFlag = chatBotFlag;
    }

    public Boolean getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(Boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Returns null, not false, when the response lacked maintenanceMode.
     */
    public Boolean getMaintenanceMode() {
        return maintenanceMode;
    }

    public void setMaintenanceMode(Boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public String getForceUpdateAppVersion() {
        return forceUpdateAppVersion;
    }

    public void setForceUpdateAppVersion(String forceUpdateAppVersion) {
        this.forceUpdateAppVersion = forceUpdateAppVersion;
    }
}
