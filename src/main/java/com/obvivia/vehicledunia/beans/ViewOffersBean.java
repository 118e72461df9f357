/*
 * Holds one offer as four unvalidated string fields with matching getters and setters. All fields
 * start null.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One offer made on a listing. Every value is text.
 */
public class ViewOffersBean {

    /**
     * The offer amount is text. Parse it before comparing offers, since text order differs from
     * numeric order.
     */
    String amount;
    String name;
    String phone;
    String vehical;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVehical() {
        return vehical;
    }

    public void setVehical(String vehical) {
        this.vehical = vehical;
    }
}
