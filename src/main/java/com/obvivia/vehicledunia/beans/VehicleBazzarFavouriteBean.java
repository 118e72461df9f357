/*
 * Holds one wishlist listing as twenty unvalidated string fields. Several of them have setters but
 * no getters: is_wish, the timestamps, is_active, description, name_of_transfer, no_of_owner, fuel
 * and type. Every field starts null, since nothing assigns a default.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One listing of the vehicle wishlist. Every value is text.
 */
public class VehicleBazzarFavouriteBean {

    /**
     * Unlike the bazaar listing bean, the photo is held in a field named url, as one string rather
     * than a list.
     */
    String url;
    String is_wish;
    String updated_at;
    String created_at;
    String is_active;
    String description;
    String name_of_transfer;
    String no_of_owner;
    String location;
    /**
     * km and price are text, so readers must parse them before any arithmetic or sorting. Sorted
     * as text, "900" would come after "10000".
     */
    String km;
    String price;
    String fuel;
    String type;
    /**
     * The year is kept as text, so "2019" and "19" are both accepted.
     */
    String year;
    String model;
    String brand;
    String id;
    String vehical_type;
    /**
     * urgent_sell is a flag kept as text, and the spelling of its true value is set by whoever
     * fills the bean.
     */
    String urgent_sell;
    /**
     * login_id is separate from id, so one bean carries two ids with their own setters.
     */
    String login_id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIs_wish(String is_wish) {
        this.is_wish = is_wish;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName_of_transfer(String name_of_transfer) {
        this.name_of_transfer = name_of_transfer;
    }

    public void setNo_of_owner(String no_of_owner) {
        this.no_of_owner = no_of_owner;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehical_type() {
        return vehical_type;
    }

    public void setVehical_type(String vehical_type) {
        this.vehical_type = vehical_type;
    }

    public String getUrgent_sell() {
        return urgent_sell;
    }

    public void setUrgent_sell(String urgent_sell) {
        this.urgent_sell = urgent_sell;
    }

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }
}
