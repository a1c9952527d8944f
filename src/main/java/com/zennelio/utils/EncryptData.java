/*
 * Wraps AESCrypt password-based string encryption and decryption, turning any exception into an
 * empty string instead of propagating it.
 */
package com.zennelio.utils;

import com.zennelio.di.PerActivity;
import com.scottyab.aescrypt.AESCrypt;

import javax.inject.Inject;

@PerActivity
public class EncryptData {
    LogUtil log;

    @Inject
    public EncryptData(LogUtil log) {
        this.log = log;
    }

    public EncryptData() {
        log = new LogUtil();
    }

    /**
     * An empty return value signals that encryption threw.
     */
    public String encryptInput(String message, String password) {
        try {
            return AESCrypt.encrypt(message, password);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A wrong password or malformed input also yields an empty string.
     */
    public String decryptInput(String encryptMessage, String password) {
        try {
            return AESCrypt.decrypt(encryptMessage, password);
        } catch (Exception e) {
            return "";
        }

    }
}
