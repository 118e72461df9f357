/*
 * Holds one listing comment as string fields. comment and comments are two separate fields, and
 * only comments has a getter.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One comment on a listing. replay holds the replies as JSON array text. Every value is text.
 */
public class VehcileBazzerCommentBean {

    String comment;
    String image;
    String name;
    String comment_id;
    String comments;
    /**
     * The day is kept as text exactly as given.
     */
    String day;
    /**
     * The replies arrive as one JSON array string that a reader must parse. Nothing here checks
     * the text, so malformed JSON fails only where it is parsed.
     */
    String replay;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getReplay() {
        return replay;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }
}
