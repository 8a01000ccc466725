/*
 * Server record of one print shop, with its region, admin, contact data, status and services.
 */
package com.elrolin.cloudprinter.model;

import java.util.List;

/**
 * Mutable bean with a getter and setter for each field and no checks.
 */
public class ShopItem {
    private long shopId;
    private long regionId;
    private long adminId;
    private String shopName;
    private String address;
    private String shopPhone;
    /**
     * A raw number from the server; nothing here gives meaning to its values.
     */
    private long shopStatus;
    /**
     * Each entry is a ServiceItem, whose price is a string.
     */
    private List<ServiceItem> serviceList;

    /**
     * ChoseShopActivity returns shopId and shopName to its caller and puts address under the name
     * in its rows.
     */
    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public long getAdminId() {
        return adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public long getShopStatus() {
        return shopStatus;
    }

    public void setShopStatus(long shopStatus) {
        this.shopStatus = shopStatus;
    }

    public List<ServiceItem> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<ServiceItem> serviceList) {
        this.serviceList = serviceList;
    }
}
