/*
 * Gson model of one slide's media: its URL and a flag marking it as video.
 */
package com.zennelio.model.IntroSliderModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The URL of one slide's image or video.
 */
public class SliderImageUrl {

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Boxed, so a missing "video" key stays null rather than false.
     */
    @SerializedName("video")
    @Expose
    private Boolean video;

    public String getUrl() {
        return url;
    }

    public Boolean getVideo() {
        return video;
    }
}
