/*
 * Gson-mapped text for a blocked-user message: a title, two messages, and mail and phone contact
 * entries, each with its own label. Every field is a String read from the JSON key of the same
 * name, and a missing key leaves the field null.
 */
package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserBlockedInfo {

    /**
     * mailId, mailText and mailTitle are separate keys; the model does not check that they arrive
     * together.
     */
    @Expose
    @SerializedName("mailId")
    private String mailId;
    @Expose
    @SerializedName("mailText")
    private String mailText;
    @Expose
    @SerializedName("message1")
    private String message1;
    @Expose
    @SerializedName("message2")
    private String message2;
    /**
     * Kept as a String, so leading zeros and a leading + survive parsing, as in +0044 staying
     * unchanged.
     */
    @Expose
    @SerializedName("phoneNo")
    private String phoneNo;
    @Expose
    @SerializedName("phoneText")
    private String phoneText;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("mailTitle")
    private String mailTitle;

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getMailText() {
        return mailText;
    }

    public void setMailText(String mailText) {
        this.mailText = mailText;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getMessage2() {
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneText() {
        return phoneText;
    }

    public void setPhoneText(String phoneText) {
        this.phoneText = phoneText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMailTitle() {
        return mailTitle;
    }

    public void setMailTitle(String mailTitle) {
        this.mailTitle = mailTitle;
    }

}
