package com.zennelio.model.IntroSliderModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One intro slider item: its uid (sent back when the slider is accepted), its images, and the
 * generic slide shown after them. imageUrls is null when the item has none.
 */
public class IntroSliderItem {

    @SerializedName("uid")
    @Expose
    private String uid;

    @SerializedName("imageUrls")
    @Expose
    private List<SliderImageUrl> imageUrls;

    @SerializedName("genericSlideImageUrl")
    @Expose
    private SliderImageUrl genericSlideImageUrl;

    public String getUid() {
        return uid;
    }

    public List<SliderImageUrl> getImageUrls() {
        return imageUrls;
    }

    public SliderImageUrl getGenericSlideImageUrl() {
        return genericSlideImageUrl;
    }
}
