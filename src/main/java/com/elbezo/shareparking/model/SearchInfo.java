/*
 * Serializable search entry. All four values are set only by the constructor and can only be read
 * afterwards, so an entry never changes once made.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * A place the user searched for: the text, its point and the district it lies in. Kept in the
 * search history and handed back to the park screens.
 */
public class SearchInfo implements Serializable {
    private String search;
    private double lat;
    private double lng;
    /**
     * Passed back together with the point, so the park screens know both the point and the
     * district around it.
     */
    private String district;

    public SearchInfo(String search, double lat, double lng, String district) {
        this.search = search;
        this.lat = lat;
        this.lng = lng;
        this.district = district;
    }

    public String getSearch() {
        return search;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getDistrict() {
        return district;
    }
}
