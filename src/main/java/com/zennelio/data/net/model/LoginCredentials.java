package com.zennelio.data.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's sign-in: name and password, with the shop id and the OAuth client secret that every
 * sign-in of this app sends. Stored (as JSON, encrypted) so the PIN and fingerprint unlock can sign
 * in again.
 */
public class LoginCredentials {

    private static final String SHOP_ID = "hmx01";
    private static final String CLIENT_SECRET = "etrade-app-secret";

    @SerializedName("username")
    private String userName;

    @SerializedName("password")
    private String password;

    @SerializedName("shopId")
    private String shopId;

    @SerializedName("client_secret")
    private String clientSecret;

    public LoginCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
        this.shopId = SHOP_ID;
        this.clientSecret = CLIENT_SECRET;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getShopId() {
        return shopId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
