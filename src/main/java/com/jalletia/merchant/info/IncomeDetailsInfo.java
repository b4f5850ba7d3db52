/*
 * Holds one income-detail record, with each value kept as a string and set through a plain setter,
 * so numeric and date handling fall to whoever reads it.
 */
package com.jalletia.merchant.info;

/**
 * 收入明细
 */
public class IncomeDetailsInfo {
    /**
     * Text, not a number, so sums or sign checks need parsing first.
     */
    private String amount;
    private String createdDate;
    private String description;
    private String orderNo;
    /**
     * Free text here; no allowed values are enforced.
     */
    private String type;
    private String id;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
