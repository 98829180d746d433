/*
 * Describes a city for city lists, with coordinates, parent id, codes and level; fromJson and
 * toJson convert it through JsonUtils, and two transient flags hold local state.
 */
package com.elbezo.shareparking.model;

import com.elbezo.shareparking.utils.JsonUtils;

import java.io.Serializable;

public class MainCityInfo implements Serializable {

    public long id;
    public long parentId;
    /**
     * Starts true for every new instance; being transient, Java serialization skips it.
     */
    public transient boolean isLoc = true;
    public String shortName;
    public double longitude;
    public double latitude;

    public String cityCde;
    public String adcode;
    public int level;
    public transient boolean isChecked; //城市列表是否选中


    /**
     * Takes latitude before longitude as arguments; cityCde, adcode and level stay unset, and
     * isChecked stays false.
     */
    public MainCityInfo(long id, String shortName, double latitude, double longitude, long parentId) {
        this.id = id;
        this.shortName = shortName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.parentId = parentId;
    }

    public static MainCityInfo fromJson(String jsonString) {
        return JsonUtils.fromJson(jsonString, MainCityInfo.class);
    }

    public static String toJson(MainCityInfo mainCityInfo) {
        return JsonUtils.toJson(mainCityInfo);
    }

    /**
     * Prints id, name, coordinates and isLoc, but not parentId, codes, level or isChecked.
     */
    @Override
    public String toString() {
        return "MainCityInfo{" +
                "id=" + id +
                ", shortName='" + shortName + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", isLoc=" + isLoc +
                '}';
    }
}
