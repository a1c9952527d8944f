/*
 * Gson-mapped sign-up content from the server: two flag-and-form-link pairs named Ex and New, four
 * text lines, a title and a tooltip. Each field maps to the JSON key named in @SerializedName, and
 * a key missing from the response leaves its field null, including the two Boolean flags.
 */
package com.zennelio.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignupContentModel {

    /**
     * Boxed Boolean, so if (getSignUpExFlag()) throws NullPointerException when the key was
     * absent; Boolean.TRUE.equals treats null as false.
     */
    @Expose
    @SerializedName("signUpExFlag")
    private Boolean signUpExFlag;
    /**
     * Paired with signUpExFlag only by name; the model does not tie them, so a link may arrive
     * while the flag is false or null.
     */
    @Expose
    @SerializedName("signUpExFormLink")
    private String signUpExFormLink;
    @Expose
    @SerializedName("signUpNewFlag")
    private Boolean signUpNewFlag;
    @Expose
    @SerializedName("signUpNewFormLink")
    private String signUpNewFormLink;
    /**
     * signUpText1 to signUpText4 are separate fields rather than a list, each bound to its own
     * numbered JSON key.
     */
    @Expose
    @SerializedName("signUpText1")
    private String signUpText1;
    @Expose
    @SerializedName("signUpText2")
    private String signUpText2;
    @Expose
    @SerializedName("signUpText3")
    private String signUpText3;
    @Expose
    @SerializedName("signUpText4")
    private String signUpText4;
    @Expose
    @SerializedName("signUpTextTitle")
    private String signUpTextTitle;
    /**
     * Tooltip text is parsed as-is; any markup in it is left to the view that shows it.
     */
    @Expose
    @SerializedName("signUpToolTip")
    private String signUpToolTip;

    public Boolean getSignUpExFlag() {
        return signUpExFlag;
    }

    public void setSignUpExFlag(Boolean signUpExFlag) {
        this.signUpExFlag = signUpExFlag;
    }

    public String getSignUpExFormLink() {
        return signUpExFormLink;
    }

    public void setSignUpExFormLink(String signUpExFormLink) {
        this.signUpExFormLink = signUpExFormLink;
    }

    public Boolean getSignUpNewFlag() {
        return signUpNewFlag;
    }

    public void setSignUpNewFlag(Boolean signUpNewFlag) {
        this.signUpNewFlag = signUpNewFlag;
    }

    public String getSignUpNewFormLink() {
        return signUpNewFormLink;
    }

    public void setSignUpNewFormLink(String signUpNewFormLink) {
        this.signUpNewFormLink = signUpNewFormLink;
    }

    public String getSignUpText1() {
        return signUpText1;
    }

    public void setSignUpText1(String signUpText1) {
        this.signUpText1 = signUpText1;
    }

    public String getSignUpText2() {
        return signUpText2;
    }

    public void setSignUpText2(String signUpText2) {
        this.signUpText2 = signUpText2;
    }

    public String getSignUpText3() {
        return signUpText3;
    }

    public void setSignUpText3(String signUpText3) {
        this.signUpText3 = signUpText3;
    }

    public String getSignUpText4() {
        return signUpText4;
    }

    public void setSignUpText4(String signUpText4) {
        this.signUpText4 = signUpText4;
    }

    public String getSignUpTextTitle() {
        return signUpTextTitle;
    }

    public void setSignUpTextTitle(String signUpTextTitle) {
        this.signUpTextTitle = signUpTextTitle;
    }

    public String getSignUpToolTip() {
        return signUpToolTip;
    }

    public void setSignUpToolTip(String signUpToolTip) {
        this.signUpToolTip = signUpToolTip;
    }

}
