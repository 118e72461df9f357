/*
 * Holds one bazaar listing as twenty-three unvalidated string fields, filled through setters and
 * read through getters. Numbers, flags and dates all stay text. Readers must handle the marker
 * values the class comment names. All fields start null, because no constructor assigns them.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One vehicle bazaar listing. images holds "no_image" when the listing has no photo; last_offer is
 * "" or "null" when no offer was made. Every value is text.
 */
public class VehcileBazzerBean {

    /**
     * A single string rather than a list. The "no_image" marker must be checked before this is
     * used as a photo.
     */
    String images;
    /**
     * sold_mark, urgent_sell, is_wish and is_active are flags kept as text, so the spelling of
     * their values depends on whoever sets them.
     */
    String sold_mark;
    /**
     * The offer count is kept as text; parse it before comparing or adding.
     */
    String offers;
    String urgent_sell;
    String updated_at;
    String created_at;
    String is_wish;
    String is_active;
    String name_of_transfer;
    String description;
    String location;
    String no_of_owner;
    /**
     * price, year and km are stored as text with no parsing. A caller doing arithmetic must parse
     * them and handle bad input.
     */
    String price;
    String fuel;
    String type;
    String year;
    String model;
    String brand;
    String vehical_type;
    String id;
    String login_id;
    String km;
    /**
     * Two values mean no offer: "" and "null". The second is four letters of text, not a Java
     * null, so a reader must test both strings and also a real null before the setter runs.
     */
    String last_offer;

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getSold_mark() {
        return sold_mark;
    }

    public void setSold_mark(String sold_mark) {
        this.sold_mark = sold_mark;
    }

    public String getOffers() {
        return offers;
    }

    public void setOffers(String offers) {
        this.offers = offers;
    }

    public String getUrgent_sell() {
        return urgent_sell;
    }

    public void setUrgent_sell(String urgent_sell) {
        this.urgent_sell = urgent_sell;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getIs_wish() {
        return is_wish;
    }

    public void setIs_wish(String is_wish) {
        this.is_wish = is_wish;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setName_of_transfer(String name_of_transfer) {
        this.name_of_transfer = name_of_transfer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNo_of_owner(String no_of_owner) {
        this.no_of_owner = no_of_owner;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getVehical_type() {
        return vehical_type;
    }

    public void setVehical_type(String vehical_type) {
        this.vehical_type = vehical_type;
    }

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

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getLast_offer() {
        return last_offer;
    }

    public void setLast_offer(String last_offer) {
        this.last_offer = last_offer;
    }
}
