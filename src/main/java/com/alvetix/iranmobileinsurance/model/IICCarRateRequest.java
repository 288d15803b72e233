/*
 * Carries the inputs for a car rate request: app and user tickets, the device imei and app
 * version, four lists of selected item strings, and vehicle and discount details. The fields are
 * public, so the accessor pairs and direct field access read and write the same storage. Every
 * scalar value, including vehicleCost and productionDate, is a String, so any number or date
 * formatting is up to the code that fills the request.
 */
package com.alvetix.iranmobileinsurance.model;

import java.util.List;

public class IICCarRateRequest {
    public String appTicket;
    public String userTicket;
    public String imei;
    public String appVersion;
    /**
     * Each setter stores the caller's list reference as given, so later changes to that list
     * appear here too, and passing null leaves the field null.
     */
    public List<String> covers;
    public List<String> discounts;
    public List<String> extraParts;
    /**
     * limitedCovers and commitmentType are set only through direct field access.
     */
    public List<String> limitedCovers;
    /**
     * All nine values declared in this one statement are Strings and stay null until assigned.
     */
    public String hullDiscountYears,trdDiscountYears,vehicleCost,usageTypeCode,vehicleTypeCode,subGroupCode,groupCode,productionDate,commitmentType;

    public List<String> getCovers() {
        return covers;
    }

    public void setCovers(List<String> covers) {
        this.covers = covers;
    }

    public List<String> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<String> discounts) {
        this.discounts = discounts;
    }

    public String getHullDiscountYears() {
        return hullDiscountYears;
    }

    public void setHullDiscountYears(String hullDiscountYears) {
        this.hullDiscountYears = hullDiscountYears;
    }

    public String getTrdDiscountYears() {
        return trdDiscountYears;
    }

    public void setTrdDiscountYears(String trdDiscountYears) {
        this.trdDiscountYears = trdDiscountYears;
    }

    public String getVehicleCost() {
        return vehicleCost;
    }

    public void setVehicleCost(String vehicleCost) {
        this.vehicleCost = vehicleCost;
    }

    public String getUsageTypeCode() {
        return usageTypeCode;
    }

    public void setUsageTypeCode(String usageTypeCode) {
        this.usageTypeCode = usageTypeCode;
    }

    public String getVehicleTypeCode() {
        return vehicleTypeCode;
    }

    public void setVehicleTypeCode(String vehicleTypeCode) {
        this.vehicleTypeCode = vehicleTypeCode;
    }

    public String getSubGroupCode() {
        return subGroupCode;
    }

    public void setSubGroupCode(String subGroupCode) {
        this.subGroupCode = subGroupCode;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public List<String> getExtraParts() {
        return extraParts;
    }

    public void setExtraParts(List<String> extraParts) {
        this.extraParts = extraParts;
    }
}
