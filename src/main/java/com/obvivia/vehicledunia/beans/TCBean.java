package com.obvivia.vehicledunia.beans;

/**
 * One terms and conditions section. description is HTML. Every value is text.
 */
public class TCBean {

    String title;
    String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
