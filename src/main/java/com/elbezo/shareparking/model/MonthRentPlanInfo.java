/*
 * Holds one monthly rental plan as a mutable bean. Every field is private and has one getter and
 * one setter that store or return it unchanged, with no validation and no link between fields. The
 * primitive types mean a field that was never set reads as 0, false or null rather than as
 * "absent". The class implements Serializable, so a whole plan can go through Java serialization.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 包月计划信息。
 */
public class MonthRentPlanInfo implements Serializable {
    /**
     * id, parkId and rateId are primitive longs, so a plan built without them reports 0 and a
     * caller cannot tell an unset id from a real id of 0.
     */
    private long id;
    private long parkId;
    private String pname;
    /**
     * price and costPrice are separate ints that nothing here compares, and no unit is enforced.
     */
    private int price;

    /**
     * buyCountLimit, buyLimit and expiredLimit are plain counters that are stored only; this class
     * applies none of these limits itself.
     */
    private int buyCountLimit;
    private int buyLimit;

    private String createdBy;
    private long createdDate;
    private String description;
    /**
     * startDate and endDate are raw long values, and nothing checks that startDate comes before
     * endDate.
     */
    private long endDate;
    private int expiredLimit;

    private long rateId;

    /**
     * Because this field's own name starts with "is", the accessors are named isIsDeleted and
     * setIsDeleted, and JavaBeans-style tools see them as a property called isDeleted.
     */
    private boolean isDeleted;

    private int extendMonthNum;

    private int costPrice;
    private long startDate;
    private int status;
    private String updatedBy;
    private long updatedDate;

    public int getBuyCountLimit() {
        return buyCountLimit;
    }

    public int getBuyLimit() {
        return buyLimit;
    }

    public int getCostPrice() {
        return costPrice;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getExpiredLimit() {
        return expiredLimit;
    }

    public int getExtendMonthNum() {
        return extendMonthNum;
    }

    public long getId() {
        return id;
    }

    public long getParkId() {
        return parkId;
    }

    public String getPname() {
        return pname;
    }

    public int getPrice() {
        return price;
    }

    public long getRateId() {
        return rateId;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Returns the flag exactly as stored; it defaults to false when never set.
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setBuyCountLimit(int buyCountLimit) {
        this.buyCountLimit = buyCountLimit;
    }

    public void setBuyLimit(int buyLimit) {
        this.buyLimit = buyLimit;
    }

    public void setCostPrice(int costPrice) {
        this.costPrice = costPrice;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setExpiredLimit(int expiredLimit) {
        this.expiredLimit = expiredLimit;
    }

    public void setExtendMonthNum(int extendMonthNum) {
        this.extendMonthNum = extendMonthNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setParkId(long parkId) {
        this.parkId = parkId;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRateId(long rateId) {
        this.rateId = rateId;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedDate(long updatedDate) {
        this.updatedDate = updatedDate;
    }

}
