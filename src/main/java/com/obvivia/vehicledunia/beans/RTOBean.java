/*
 * Holds one agent's record as unvalidated string fields, set by setters and read by getters. The
 * timestamps, is_active, type, the KYC ids, email and login_id have setters only. Every field
 * starts null.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One RTO or insurance agent. rating is decimal text such as "4.5". Every value is text.
 */
public class RTOBean {

    /**
     * A caller that needs a number must parse this text, and a non-numeric value is not rejected
     * here.
     */
    String rating;
    String updated_at;
    String created_at;
    /**
     * The active flag is kept as text, not a boolean, so any value the caller sets is stored
     * unchanged.
     */
    String is_active;
    String image;
    String type;
    /**
     * The front and back KYC ids are separate fields, and each is set independently.
     */
    String kyc_back_id;
    String kyc_front_id;
    /**
     * rto_area, city and state are independent text fields, with no check that they agree.
     */
    String rto_area;
    String city;
    String state;
    String email;
    String phone;
    String id;
    String login_id;
    String name;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKyc_back_id(String kyc_back_id) {
        this.kyc_back_id = kyc_back_id;
    }

    public void setKyc_front_id(String kyc_front_id) {
        this.kyc_front_id = kyc_front_id;
    }

    public String getRto_area() {
        return rto_area;
    }

    public void setRto_area(String rto_area) {
        this.rto_area = rto_area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
