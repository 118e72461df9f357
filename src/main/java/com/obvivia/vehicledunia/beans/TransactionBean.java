/*
 * Holds one EMD transaction as unvalidated string fields. id has a setter but no getter.
 */
package com.obvivia.vehicledunia.beans;

/**
 * One EMD transaction. type "credit" (any case) is a deposit. Every value is text.
 */
public class TransactionBean {

    String remark;
    String id;
    /**
     * Stored unchanged, so its case is kept; callers must ignore case when testing for "credit".
     */
    String type;
    /**
     * The amount is text and must be parsed before any arithmetic.
     */
    String amount;
    String created_at;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
