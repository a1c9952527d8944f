/*
 * Pairs a push-notification token with login credentials in one object. Gson maps the token to the
 * JSON key "notificationstoken". Both values can be passed to the constructor, or set afterwards
 * through setters on an instance made with the no-argument constructor.
 */
package com.zennelio.data.net.model;

import com.google.gson.annotations.SerializedName;

public class TokenRegistration {

    @SerializedName("notificationstoken")
    private String notificationstoken;

    LoginCredentials mLoginCredentials;

    public TokenRegistration(LoginCredentials loginCredentials, String notificationstoken) {
        this.mLoginCredentials = loginCredentials;
        this.notificationstoken = notificationstoken;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public TokenRegistration() {
        super();
    }

    public void setLoginCredentials(LoginCredentials loginCredentials) {
        this.mLoginCredentials = loginCredentials;
    }

    public LoginCredentials getLoginCredentials() {
        return mLoginCredentials;
    }

    public void setNotificationstoken(String notificationstoken) {
        this.notificationstoken = notificationstoken;
    }

    public String getNotificationstoken() {
        return notificationstoken;
    }
}
