/*
 * Holds nearby parks as seven string lists, one list per attribute, with park i found at index i
 * of each list. Every list starts empty, and each setter replaces a whole list. Nothing compares
 * the lengths, so the lists only line up as well as the data put into them does. Coordinates and
 * space counts are kept as strings and must be parsed before numeric use.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Parks near a point, as parallel lists: entry i of each list belongs to park i.
 */
public class ParkListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A bean made with new starts with empty lists rather than null, until a setter is passed
	 * null.
	 */
	private List<String> parkId = new ArrayList<String>();
	private List<String> available_spaces = new ArrayList<String>();
	private List<String> address = new ArrayList<String>();
	private List<String> name = new ArrayList<String>();
	/**
	 * Longitude and latitude are strings here, so parse them before using them as numbers.
	 */
	private List<String> longitude = new ArrayList<String>();
	private List<String> latitude = new ArrayList<String>();
	private List<String> tradeName = new ArrayList<String>();

	/**
	 * The getters return the live list, so a change made by a caller changes the bean.
	 */
	public List<String> getParkId() {
		return parkId;
	}

	public void setParkId(List<String> parkId) {
		this.parkId = parkId;
	}

	public List<String> getAvailable_spaces() {
		return available_spaces;
	}

	public void setAvailable_spaces(List<String> available_spaces) {
		this.available_spaces = available_spaces;
	}

	public List<String> getAddress() {
		return address;
	}

	public void setAddress(List<String> address) {
		this.address = address;
	}

	public List<String> getName() {
		return name;
	}

	public void setName(List<String> name) {
		this.name = name;
	}

	public List<String> getLongitude() {
		return longitude;
	}

	public void setLongitude(List<String> longitude) {
		this.longitude = longitude;
	}

	public List<String> getLatitude() {
		return latitude;
	}

	public void setLatitude(List<String> latitude) {
		this.latitude = latitude;
	}

	public List<String> getTradeName() {
		return tradeName;
	}

	public void setTradeName(List<String> tradeName) {
		this.tradeName = tradeName;
	}
}
