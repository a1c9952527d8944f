package com.zennelio.model.IntroSliderModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IntroSliderModel {

    @SerializedName("introSliderItems")
    @Expose
    private List<IntroSliderItem> introSliderItems = null;

    /**
     * Getter method for `introSliderItems`.
     *
     * @return A List<IntroSliderItem> value of the introSliderItems for return.
     */
    public List<IntroSliderItem> getIntroSliderItems() {
        return introSliderItems;
    }

    /**
     * Setter method for introSliderItems.
     *
     * @param introSliderItems A List<IntroSliderItem> value of the introSliderItems for assignment.
     */
    public void setIntroSliderItems(List<IntroSliderItem> introSliderItems) {
        this.introSliderItems = introSliderItems;
    }

}
