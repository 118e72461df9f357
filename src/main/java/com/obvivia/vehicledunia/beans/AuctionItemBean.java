/*
 * Holds one auction listing as plain String fields, each with a getter and a setter, and carries
 * no logic, parsing or validation. Every value, even base_price, days_in_stock and is_wish, stays
 * text and is null until its setter runs. The fields have package access, so code in this package
 * can also read or write them without the accessors.
 */
package com.obvivia.vehicledunia.beans;

public class AuctionItemBean {
    /**
     * Plain text; no uniqueness or format is enforced.
     */
    String id;
    /**
     * Stored as text, so arithmetic needs parsing by the caller, and a compareTo between "100" and
     * "99" orders them as strings, putting "100" first.
     */
    String base_price;
    String contract_no;

    /**
     * The five yard_ fields are independent strings; setting one does not fill or check the
     * others.
     */
    String yard_name;
    String yard_code;
    String yard_city;
    String yard_region;
    String yard_state;

    /**
     * The fields from make to fuel_type are kept exactly as given, with no normalising of case or
     * spacing.
     */
    String make;
    String chassis_desc;
    String ppt;
    String rc_no;
    String vehicle_registered;
    String engine_no;
    String chassis_no;
    String yom;
    /**
     * Held as text with no parsing, so its form is whatever the setter received.
     */
    String reposs_date;
    /**
     * Text as well; an unset value is null.
     */
    String days_in_stock;
    String rc_avaliable_status;
    /**
     * Kept exactly as given; nothing here checks its form.
     */
    String valuation_link;
    String fuel_type;
    String vd_contact_person;
    String vd_contact_number;
    String remark;
    /**
     * image holds one string and image_array another; neither is derived from the other.
     */
    String image;
    String stock_status;
    String created_at;
    String bid_amount;
    /**
     * A string, not a boolean, so callers test its text, and an unset value is null rather than
     * false.
     */
    String is_wish;
    /**
     * Kept as one unparsed string; any list structure inside it is left for the reader to split.
     */
    String image_array;

    public String getImage_array() {
        return image_array;
    }

    public void setImage_array(String image_array) {
        this.image_array = image_array;
    }

    /**
     * Returns exactly what setBid_amount stored, with no formatting.
     */
    public String getBid_amount() {
        return bid_amount;
    }

    public void setBid_amount(String bid_amount) {
        this.bid_amount = bid_amount;
    }

    /**
     * Hands back the raw text, so a null check is needed before comparing it.
     */
    public String getIs_wish() {
        return is_wish;
    }

    public void setIs_wish(String is_wish) {
        this.is_wish = is_wish;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBase_price() {
        return base_price;
    }

    public void setBase_price(String base_price) {
        this.base_price = base_price;
    }

    public String getContract_no() {
        return contract_no;
    }

    public void setContract_no(String contract_no) {
        this.contract_no = contract_no;
    }

    public String getYard_name() {
        return yard_name;
    }

    public void setYard_name(String yard_name) {
        this.yard_name = yard_name;
    }

    public String getYard_code() {
        return yard_code;
    }

    public void setYard_code(String yard_code) {
        this.yard_code = yard_code;
    }

    public String getYard_city() {
        return yard_city;
    }

    public void setYard_city(String yard_city) {
        this.yard_city = yard_city;
    }

    public String getYard_region() {
        return yard_region;
    }

    public void setYard_region(String yard_region) {
        this.yard_region = yard_region;
    }

    public String getYard_state() {
        return yard_state;
    }

    public void setYard_state(String yard_state) {
        this.yard_state = yard_state;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getChassis_desc() {
        return chassis_desc;
    }

    public void setChassis_desc(String chassis_desc) {
        this.chassis_desc = chassis_desc;
    }

    public String getPpt() {
        return ppt;
    }

    public void setPpt(String ppt) {
        this.ppt = ppt;
    }

    public String getRc_no() {
        return rc_no;
    }

    public void setRc_no(String rc_no) {
        this.rc_no = rc_no;
    }

    public String getVehicle_registered() {
        return vehicle_registered;
    }

    public void setVehicle_registered(String vehicle_registered) {
        this.vehicle_registered = vehicle_registered;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getChassis_no() {
        return chassis_no;
    }

    public void setChassis_no(String chassis_no) {
        this.chassis_no = chassis_no;
    }

    public String getYom() {
        return yom;
    }

    public void setYom(String yom) {
        this.yom = yom;
    }

    public String getReposs_date() {
        return reposs_date;
    }

    public void setReposs_date(String reposs_date) {
        this.reposs_date = reposs_date;
    }

    public String getDays_in_stock() {
        return days_in_stock;
    }

    public void setDays_in_stock(String days_in_stock) {
        this.days_in_stock = days_in_stock;
    }

    public String getRc_avaliable_status() {
        return rc_avaliable_status;
    }

    public void setRc_avaliable_status(String rc_avaliable_status) {
        this.rc_avaliable_status = rc_avaliable_status;
    }

    public String getValuation_link() {
        return valuation_link;
    }

    public void setValuation_link(String valuation_link) {
        this.valuation_link = valuation_link;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getVd_contact_person() {
        return vd_contact_person;
    }

    public void setVd_contact_person(String vd_contact_person) {
        this.vd_contact_person = vd_contact_person;
    }

    public String getVd_contact_number() {
        return vd_contact_number;
    }

    public void setVd_contact_number(String vd_contact_number) {
        this.vd_contact_number = vd_contact_number;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStock_status() {
        return stock_status;
    }

    public void setStock_status(String stock_status) {
        this.stock_status = stock_status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
