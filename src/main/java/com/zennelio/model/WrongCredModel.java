/*
 * Gson-mapped message shown after wrong credentials, with a link given as urlLink and its label
 * urlText. Each String maps to its JSON key, and a missing key leaves null.
 */
package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WrongCredModel {

    @Expose
    @SerializedName("message")
    private String message;
    /**
     * urlLink and urlText are parsed independently, so either may be null while the other is set.
     */
    @Expose
    @SerializedName("urlLink")
    private String urlLink;
    @Expose
    @SerializedName("urlText")
    private String urlText;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getUrlText() {
        return urlText;
    }

    public void setUrlText(String urlText) {
        this.urlText = urlText;
    }

}
