package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the user has accepted the terms and conditions. Boxed, so a missing key stays null.
 */
public class TACResponse {

    @Expose
    @SerializedName("termsAndConditions")
    private Boolean termsAndConditions;

    public Boolean getTermsAndConditions() {
        return termsAndConditions;
    }
}
