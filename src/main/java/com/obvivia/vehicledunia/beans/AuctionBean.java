/*
 * Holds one auction as plain string fields, filled through setters and read through getters, with
 * no parsing or validation. Each value keeps whatever text the caller set. No constructor assigns
 * anything, so every field is null until its setter runs.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One auction of the auction lists. Every value is text.
 */
public class AuctionBean {

    String id;
    /**
     * A count stored as text. Callers must parse it before doing arithmetic, and a non-numeric
     * value is not rejected here.
     */
    String no_of_items;
    String auction_key;
    String title;
    String mode;
    /**
     * start_date and end_date are kept exactly as given; no format is checked and no order between
     * them is enforced.
     */
    String start_date;
    String end_date;
    /**
     * status and state are separate fields with separate setters, so setting one leaves the other
     * unchanged.
     */
    String status;
    String state;
    String category;
    String city;
    String venue;
    String created_at;
    /**
     * A URL kept as text; nothing here checks that it is well formed.
     */
    String bid_report_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo_of_items() {
        return no_of_items;
    }

    public void setNo_of_items(String no_of_items) {
        this.no_of_items = no_of_items;
    }

    public String getAuction_key() {
        return auction_key;
    }

    public void setAuction_key(String auction_key) {
        this.auction_key = auction_key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getBid_report_url() {
        return bid_report_url;
    }

    public void setBid_report_url(String bid_report_url) {
        this.bid_report_url = bid_report_url;
    }
}
