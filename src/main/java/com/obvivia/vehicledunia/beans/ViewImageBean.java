/*
 * Holds one path string that ViewImagesAdapter sorts, loads or opens by its extension.
 */
package com.obvivia.vehicledunia.beans;

public class ViewImageBean {

    String image_path;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
