/*
 * Holds one vehicle rental record, with each value kept as a string and set through a plain
 * setter, so times and amounts stay as the server's text.
 */
package com.jalletia.merchant.info;

/**
 * 车辆租用记录
 */
public class RentSituationInfo {
    /**
     * Amount is text, so any arithmetic needs parsing first.
     */
    private String amount;
    /**
     * Kept as received; nothing checks that it falls after startTime.
     */
    private String endTime;
    /**
     * The rental and return stores are held as two independent strings.
     */
    private String rentStore;
    private String returnSotre;
    private String startTime;
    /**
     * Plain text stored as given; no validation applies.
     */
    private String trueName;
    private String id;
    private String orderNo;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRentStore() {
        return rentStore;
    }

    public void setRentStore(String rentStore) {
        this.rentStore = rentStore;
    }

    public String getReturnSotre() {
        return returnSotre;
    }

    public void setReturnSotre(String returnSotre) {
        this.returnSotre = returnSotre;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
