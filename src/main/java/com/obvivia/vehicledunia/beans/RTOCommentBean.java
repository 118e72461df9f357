/*
 * Holds one agent review as five unvalidated string fields with matching getters and setters. All
 * fields start null.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One review of an agent. rate is decimal text. Every value is text.
 */
public class RTOCommentBean {

    String comment;
    /**
     * Image location kept as text.
     */
    String image;
    String id;
    /**
     * A caller needing a number must parse this text, and nothing here limits its range.
     */
    String rate;
    String name;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
