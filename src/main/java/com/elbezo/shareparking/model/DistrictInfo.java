/*
 * Describes one district with coordinates, a park count and several Object-typed fields; the
 * constructor sets only id and shortName, leaving coordinates and parkCount zero.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class DistrictInfo implements Serializable {

    public long id;
    public Object parentId;
    public String shortName;
    public double latitude;
    public double longitude;
    public Object level;
    public Object cityCde;
    public Object adcode;
    public int parkCount;


    public DistrictInfo(long id, String shortName) {
        this.id = id;
        this.shortName = shortName;
    }
}
