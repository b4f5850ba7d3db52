/*
 * Holds one order record, with each value kept as a string and set through a plain setter, so
 * money, times and status remain text until a caller parses them.
 */
package com.jalletia.merchant.info;

/**
 * 当前订单/历史订单
 */
public class TheOrderInfo {
    /**
     * Amount is text, so totals or comparisons need parsing first.
     */
    private String amount;
    private String endTime;
    /**
     * id and orderNo are separate strings, so neither can be derived from the other here.
     */
    private String id;
    private String productName;
    /**
     * Start and end times are stored as received; nothing checks their order.
     */
    private String startTime;
    /**
     * Status is a string, so callers compare text rather than an enum or a number.
     */
    private String status;
    private String trueName;
    private String userName;
    /**
     * Deposit is kept apart from amount and rentPrice as its own string.
     */
    private String deposit;
    private String orderNo;
    private String productId;
    /**
     * Rent price is text too, with no unit attached here.
     */
    private String rentPrice;
    private String userId;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
