/*
 * Caches a located position as coordinates plus country, province, city, district and address
 * strings.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class LocationCache implements Serializable{
    public double latitude;
    public double longitude;
    public String city;
    public String address;
    public String country;
    public String province;
    public String district;

    /**
     * Leaves both coordinates at 0.0 and every string null; the other constructor sets all seven
     * fields.
     */
    public LocationCache() {
    }

    public LocationCache(double latitude, double longitude, String city, String address, String country, String province, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.address = address;
        this.country = country;
        this.province = province;
        this.district = district;
    }
}
