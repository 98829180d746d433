/*
 * Serializable record of a space with ids, code, available time text and an integer type.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SpaceModel implements Serializable {

    public String id;
    public String postId;
    public String code;
    public String availableTime;
    public int spaceType;

}
