/*
 * A recommended parking space for the home page, described by floor, space code, available time
 * and space type.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class HomeRecommendModel implements Serializable{

    public String id;
    public String floor;
    public String spaceCode;
    public String availableTime;
    public int spaceType;

}
