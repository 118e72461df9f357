package com.obvivia.vehicledunia.beans;

/**
 * One tile of the vehicle image grids. An empty path marks the add-image tile. Every value is
 * text.
 */
public class ImagesBean {

    String path;
    String id;
    String label;
    String optionType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getoptionType() {
        return optionType;
    }

    public void setoptionType(String optionType) {
        this.optionType = optionType;
    }
}
