package com.zennelio.model.IntroSliderModels;

/**
 * Holds one slider entry. Both fields are boxed and stay null until set, so check getIsVideo() for
 * null before reading it into a boolean.
 */
public class IntroSliderImages {

    Boolean isVideo;
    String sliderImageUrl;


    /**
     * Getter method for `isVideo`.
     *
     * @return A Boolean value of the isVideo for return.
     */
    public Boolean getIsVideo() {
        return isVideo;
    }

    /**
     * Setter method for isVideo.
     *
     * @param isVideo A Boolean value of the isVideo for assignment.
     */
    public void setIsVideo(Boolean isVideo) {
        this.isVideo = isVideo;
    }

    /**
     * Getter method for `sliderImageUrl`.
     *
     * @return A String value of the sliderImageUrl for return.
     */
    public String getSliderImageUrl() {
        return sliderImageUrl;
    }

    /**
     * Setter method for sliderImageUrl.
     *
     * @param sliderImageUrl A String value of the sliderImageUrl for assignment.
     */
    public void setSliderImageUrl(String sliderImageUrl) {
        this.sliderImageUrl = sliderImageUrl;
    }



}
