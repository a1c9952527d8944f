package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reset-password check: status tells whether the check succeeded, resetPassword whether the
 * user must still set a new password, message explains a failed check.
 */
public class ResetPasswordCheckModel {

    @Expose
    @SerializedName("status")
    private Boolean status;

    @Expose
    @SerializedName("resetPassword")
    private Boolean resetPassword;

    @Expose
    @SerializedName("message")
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public Boolean getResetPassword() {
        return resetPassword;
    }

    public String getMessage() {
        return message;
    }
}
