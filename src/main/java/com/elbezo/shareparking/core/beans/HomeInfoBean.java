/*
 * Carries the home screen's parking snapshot: the park's identity, address and coordinates, the
 * floor and space in use, the current lease and vehicle, and counts of spaces, shares and unpaid
 * leases. Every value is a String with no initializer, so each starts null, and each getter
 * returns exactly what its setter last stored, with no parsing or checks.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

public class HomeInfoBean implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable after recompiling, as long as the set of
	 * fields stays compatible.
	 */
	private static final long serialVersionUID = -5808240057794398441L;
	
	private String floorRank;
	private String floorMapPath;
	private String spacecode;
	private String leaseid;
	private String plateNo;//车牌号
	/**
	 * Values that look numeric, such as this count, are held as text; callers must parse them and
	 * handle null or non-numeric input themselves.
	 */
	private String availableSpaces;
	private String realTimeStartDate;
	private String floorName;
	private String parkname;
	/**
	 * unPaidleaseId and unPaidleaseCount are set separately, so nothing keeps the id and the count
	 * consistent with each other.
	 */
	private String unPaidleaseId;
	private String unPaidleaseCount;
	private String parkId;
	private String address;
	/**
	 * 该停车场的其他车主分享数lot_num
	 */
	private String sharePostCount;
	
	/**
	 * 赠送剩余车位数
	 */
	private String haveSpacesCount;
	
	/**
	 * The coordinates and precision are raw strings; convert them before any map math, and expect
	 * null when the source left them out.
	 */
	private String parkGis_x;
	
	private String parkGis_y;
	
	private String parkPrecision;

	/**
	 * The accessors follow no field order, and each one simply passes a single field through.
	 */
	public String getParkId() {
		return parkId;
	}
	public void setParkId(String parkId) {
		this.parkId = parkId;
	}
	public String getUnPaidleaseId() {
		return unPaidleaseId;
	}
	public void setUnPaidleaseId(String unPaidleaseId) {
		this.unPaidleaseId = unPaidleaseId;
	}
	public String getRealTimeStartDate() {
		return realTimeStartDate;
	}
	public void setRealTimeStartDate(String realTimeStartDate) {
		this.realTimeStartDate = realTimeStartDate;
	}
	public String getPlateNo() {
		return plateNo;
	}
	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
	public String getSpacecode() {
		return spacecode;
	}
	public void setSpacecode(String spacecode) {
		this.spacecode = spacecode;
	}
	public String getParkGis_x() {
		return parkGis_x;
	}
	public void setParkGis_x(String parkGis_x) {
		this.parkGis_x = parkGis_x;
	}
	public String getParkGis_y() {
		return parkGis_y;
	}
	public void setParkGis_y(String parkGis_y) {
		this.parkGis_y = parkGis_y;
	}
	public String getParkPrecision() {
		return parkPrecision;
	}
	public void setParkPrecision(String parkPrecision) {
		this.parkPrecision = parkPrecision;
	}
	public String getFloorRank() {
		return floorRank;
	}
	public void setFloorRank(String floorRank) {
		this.floorRank = floorRank;
	}
	public String getFloorMapPath() {
		return floorMapPath;
	}
	public void setFloorMapPath(String floorMapPath) {
		this.floorMapPath = floorMapPath;
	}
	public String getLeaseid() {
		return leaseid;
	}
	public void setLeaseid(String leaseid) {
		this.leaseid = leaseid;
	}
	public String getAvailableSpaces() {
		return availableSpaces;
	}
	public void setAvailableSpaces(String availableSpaces) {
		this.availableSpaces = availableSpaces;
	}
	public String getFloorName() {
		return floorName;
	}
	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSharePostCount() {
		return sharePostCount;
	}
	public void setSharePostCount(String sharePostCount) {
		this.sharePostCount = sharePostCount;
	}
	public String getHaveSpacesCount() {
		return haveSpacesCount;
	}
	public void setHaveSpacesCount(String haveSpacesCount) {
		this.haveSpacesCount = haveSpacesCount;
	}
	public String getUnPaidleaseCount() {
		return unPaidleaseCount;
	}
	public void setUnPaidleaseCount(String unPaidleaseCount) {
		this.unPaidleaseCount = unPaidleaseCount;
	}

}
