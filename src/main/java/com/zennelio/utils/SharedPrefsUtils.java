/*
 * Wraps one EncryptedPreferences store with typed setters and getters for login state, tokens,
 * PIN, chosen auth method, site URLs, chat flags, an ignored version code and notification-prompt
 * settings. Every setter opens its own editor and applies a single key. Every getter supplies a
 * default for an unset key, mostly null or false. Both constructors take the store from
 * EtradePreferences.provideEtradePreferences(): one uses an injected EtradePreferences, the other
 * builds it from a Context, so code outside injection, such as NotificationEnableDialog, can still
 * reach it.
 */
package com.zennelio.utils;

import android.content.Context;

import com.google.gson.JsonArray;
import com.zennelio.data.local.EtradePreferences;
import com.zennelio.data.net.util.Constants;
import com.zennelio.di.PerActivity;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import javax.inject.Inject;

@PerActivity

public class SharedPrefsUtils {


    /**
     * Backing store for every key; it is set once in either constructor and never reassigned.
     */
    EncryptedPreferences preferences;


    @Inject
    public SharedPrefsUtils(EtradePreferences etradePreferences) {
        preferences = etradePreferences.provideEtradePreferences();
    }
    /**
     * Used where no injector is at hand; it creates its own EtradePreferences from the given
     * context.
     */
    public SharedPrefsUtils(Context context) {
        EtradePreferences etradePreferences =  new EtradePreferences(context);
        preferences = etradePreferences.provideEtradePreferences();
    }

    public void preferencesUser(String user) {
        preferences.edit().putString("key_user", user).apply();
    }

    public void preferencesAuth(String auth) {
        preferences.edit().putString("auth_token", auth).apply();
    }

    public void preferencesRedirectUrl(String url) {
        preferences.edit().putString("redirect_url_data", url).apply();
    }

    public void preferencesRefreshToken(String refreshToken) {
        preferences.edit().putString("refresh_token", refreshToken).apply();
    }

    public void preferencesToken(String token) {
        preferences.edit().putString("key_device_token", token).apply();
    }


    public void preferencesUserPin(String pin) {
        preferences.edit().putString(Constants.PREF_KEY_USER_PIN, pin).apply();
    }

    public void preferencesHasPin(boolean hasPin) {
        preferences.edit().putBoolean("user_haspin", hasPin).apply();
    }

    public void preferencesIsLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean("user_loggedin", loggedIn).apply();
    }

    public void preferencesIsAlreadyInstalled(boolean alreadyInstalled) {
        preferences.edit().putBoolean("user_isAlreadyInstalled", alreadyInstalled).apply();
    }

    public void preferencesPreferredAuth(int authMethod) {
        preferences.edit().putInt("user_prefered_auth", authMethod).apply();
    }

    public void preferencesPreferredWelcomeUrl(String path) {
        // The stored value is the fixed site prefix followed by the path, so a path of terms is
        // saved as that prefix plus terms. A null path is saved with the text null appended. The
        // forgot-password, terms and privacy setters prefix their paths the same way.
        path = "https://www.store.example/" + path;
        preferences.edit().putString("welcome_url", path).apply();
    }
    public void preferencesPreferredForgotUrl(String path) {
        path = "https://www.store.example/"+path;
        preferences.edit().putString("forgot_password_url", path).apply();
    }

    public void preferencesPreferredTermsConditionsUrl(String path) {
        path = "https://www.store.example/"+path;
        preferences.edit().putString("terms_conditions_url", path).apply();
    }

    public  void preferencesPreferredChatCookies(String cookie){
        preferences.edit().putString("chat_cookie", cookie).apply();
    }

    public void preferencesPreferredPrivacyUrl(String path) {
        path = "https://www.store.example/"+path;
        preferences.edit().putString("privacy_url", path).apply();
    }

    public void preferencesAutoLogin(Boolean bool) {
        preferences.edit().putBoolean("new_login_flow", bool).apply();
    }

    public void preferencesShelfwiseURL(String shelfurl) {
        preferences.edit().putString("shelfwise_url", shelfurl).apply();
    }



    public String getShelfwiseURL() {
        return preferences.getString("shelfwise_url", null);

    }

    public String getUser() {
        return preferences.getString("key_user", null);
    }

    public String getDeviceToken() {
        // Unlike the other string getters, an unset token yields a non-null default, so callers
        // need no null check.
        return preferences.getString("key_device_token", "");
    }

    public String getUserPin() {
        return preferences.getString(Constants.PREF_KEY_USER_PIN, null);
    }

    public String getRefreshToken() {
        return preferences.getString("refresh_token", null);
    }

    public String getChatCookie() {
        return preferences.getString("chat_cookie", null);
    }

    public String getAuthToken() {
        return preferences.getString("auth_token", null);
    }

    public String getRedirectUrl() {
        return preferences.getString("redirect_url_data", null);
    }

    public boolean userLoggedIn() {
        // False until preferencesIsLoggedIn(true) is called; deleteAll removes the key, which
        // brings this back to false.
        return preferences.getBoolean("user_loggedin", false);
    }

    public boolean isAlreadyInstalled() {
        return preferences.getBoolean("user_isAlreadyInstalled", false);
    }

    public boolean getWebChatBot() {
        return preferences.getBoolean("web_bot", false);
    }

    public boolean getChatBot() {
        return preferences.getBoolean("chat_bot", false);
    }

    public void preferencesChatBot(Boolean chatBot) {
        preferences.edit().putBoolean("chat_bot", chatBot).apply();
    }

    public void preferencesWebChatBot(Boolean chatBot) {
        preferences.edit().putBoolean("web_bot", chatBot).apply();
    }

    public boolean userHasPin() {
        return preferences.getBoolean("user_haspin", false);
    }

    public int getUserAuthMethod() {
        // Falls back to 1 when no method has been stored, including after deleteAll removes the
        // key.
        return preferences.getInt("user_prefered_auth", 1);
    }

    public String getWelcomeUrl()
    {
        return preferences.getString("welcome_url", null);
    }

    public String getForgotPasswordUrl()
    {
        return preferences.getString("forgot_password_url", null);
    }
    public String getTermsConditionsUrl()
    {
        return preferences.getString("terms_conditions_url", null);
    }
    public String getPrivacyUrl()
    {
        return preferences.getString("privacy_url", null);
    }

    /**
     * Stores the version code under "version_code_new"; getVersionCodeIgnoredNew reads it and
     * returns 0 when unset.
     */
    public void preferencesVersionCodeIgnored(int versionCode){
       preferences.edit().putInt("version_code_new", versionCode).apply();
    }

    public Integer getVersionCodeIgnoredNew(){
             return preferences.getInt("version_code_new",0);
    }

    public boolean getIsAutoLogin(){
        // Reads the same new_login_flow key that preferencesAutoLogin writes.
        return  preferences.getBoolean("new_login_flow", false);
    }

    public void deleteAll() {


        // Clears only the PIN, the logged-in and has-pin flags, the preferred auth method and the
        // user. Auth and refresh tokens, expiry, URLs, chat cookie, chat flags and notification
        // settings are kept. All five removals go through one editor and one apply.
        preferences.edit().remove(Constants.PREF_KEY_USER_PIN).remove("user_loggedin").remove("user_haspin")
                .remove("user_prefered_auth").remove("key_user").apply();
    }

    public String getExpireTime() {
        // Holds the expiry as epoch seconds in text form, or null if setAccessTokenExpiresTime was
        // never called, so callers must parse it.
        return preferences.getString("expire_time", null);
    }

    public void setAccessTokenExpiresTime(Integer seconds) {
        // Converts now to whole epoch seconds before adding the lifetime: at 1,000,000 s with
        // seconds = 3600, the stored text is 1003600. A null argument fails on unboxing.
        long expireTime = System.currentTimeMillis() / 1000 + seconds;
        preferences.edit().putString("expire_time", String.valueOf(expireTime)).apply();
    }

    public void prefNotificationEnableData(JsonArray pref) {
        // Saves the array's JSON text; NotificationEnableDialog parses it back and reads the first
        // element's text fields.
        preferences.edit().putString("pref_notification_enable", pref.toString()).apply();
    }

    public String getNotificationEnableData() {
        return preferences.getString("pref_notification_enable", null);
    }

    public void prefNotificationEnable(Boolean pref) {
        preferences.edit().putBoolean("pref_notification_enabled", pref).apply();
    }

    public Boolean getNotificationEnable() {
        // Defaults to true, so the notification prompt is allowed until
        // prefNotificationEnable(false) is stored.
        return preferences.getBoolean("pref_notification_enabled", true);
    }

    public void prefNotificationEnableDialogShown(Boolean pref) {
        preferences.edit().putBoolean("pref_notification_enabled_dialog_shown", pref).apply();
    }

    public Boolean getNotificationEnableDialogShown() {
        // False until NotificationEnableDialog records that it has shown the prompt; nothing in
        // this class resets it, deleteAll included.
        return preferences.getBoolean("pref_notification_enabled_dialog_shown", false);
    }
}
