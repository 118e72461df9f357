/*
 * Holds one reply as four string fields. id can be set but has no getter, while the name, image
 * and text are read back through getters.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One reply to a listing comment. Every value is text.
 */
public class VehcileBazzerReplyBean {

    String id;
    String reply_name;
    /**
     * Image location kept as text; it is null until set.
     */
    String reply_image;
    String reply_comments;

    public void setId(String id) {
        this.id = id;
    }

    public String getReply_name() {
        return reply_name;
    }

    public void setReply_name(String reply_name) {
        this.reply_name = reply_name;
    }

    public String getReply_image() {
        return reply_image;
    }

    public void setReply_image(String reply_image) {
        this.reply_image = reply_image;
    }

    public String getReply_comments() {
        return reply_comments;
    }

    public void setReply_comments(String reply_comments) {
        this.reply_comments = reply_comments;
    }
}
