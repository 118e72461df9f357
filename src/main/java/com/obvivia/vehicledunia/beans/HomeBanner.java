/*
 * Holds one banner slide as unvalidated string fields, and image is the only value with a getter.
 * Every field is null until its setter runs.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One slide of the home banner. Every value is text.
 */
public class HomeBanner {

    String id;
    String redirectUrl;
    /**
     * Image location kept as text exactly as set; it is null until setImage runs.
     */
    String image;
    String updatedAt;
    String createdAt;

    public void setId(String id) {
        this.id = id;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
