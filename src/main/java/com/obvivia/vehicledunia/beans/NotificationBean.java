/*
 * Holds one notification as unvalidated string fields, set and read through plain accessors. All
 * fields start null, since no constructor assigns them.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One notification row. position holds "empty" when the row has no position. Every value is text.
 */
public class NotificationBean {

    String id;
    String login_id;
    String common_id;
    String type;
    /**
     * type and msg_type are separate string fields, and neither is checked against a fixed set of
     * values here.
     */
    String msg_type;
    String comment;
    String keyvalue;
    /**
     * Readers compare this with the literal "empty" to spot a row without a position. Any other
     * text, or null before the setter runs, is not that marker.
     */
    String position;
    /**
     * Time kept as text with no format check.
     */
    String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getCommon_id() {
        return common_id;
    }

    public void setCommon_id(String common_id) {
        this.common_id = common_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getKeyvalue() {
        return keyvalue;
    }

    public void setKeyvalue(String keyvalue) {
        this.keyvalue = keyvalue;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
