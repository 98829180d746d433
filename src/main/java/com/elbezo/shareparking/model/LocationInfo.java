package com.elbezo.shareparking.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    /**
     * geohash: 地理信息字符串
     * gislatitude : double 纬度 (停车场详情会用)
     * gislongitude : double 经度
     * gisprecision: 地理信息精度 0:粗略 1:精准 2:未知
     * parkId
     */

    public String geohash;
    public double gislatitude;
    public double gislongitude;
    /**
     * Precision is a string code: 0 rough, 1 precise, 2 unknown.
     */
    public String gisprecision;
    public long parkId;
}
