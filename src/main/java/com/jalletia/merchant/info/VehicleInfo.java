/*
 * Holds one vehicle entry, with each value a string behind a plain getter and setter.
 */
package com.jalletia.merchant.info;

/**
 * 车辆
 */
public class VehicleInfo {
    private String deviceNo;
    private String id;
    /**
     * Power is text, so comparing or averaging it needs parsing first.
     */
    private String power;
    private String productName;
    /**
     * A string, so its possible values are not constrained here.
     */
    private String status;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
