/*
 * Serializable record with an id, space code, available time text and integer type.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SpaceRecommendModel implements Serializable {
    public String id;
    public String spaceCode;
    public String availableTime;
    public int spaceType;
}
