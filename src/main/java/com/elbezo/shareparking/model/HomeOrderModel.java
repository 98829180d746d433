/*
 * Describes an order shown on the home page, with dates and amounts kept as strings, an integer
 * status, and nested space and park details.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeOrderModel implements Serializable {

    public String id;
    public String spaceId;
    public String plateNo;
    public String availableEndDate;
    public String enterDate;
    public String totalAmount;
    public String paidAmount;
    public String discountAmount;
    public String actualEndDate;
    public String createdDate;
    public String updatedDate;
    public String markStatus;
    public int status;
    public SpaceInfo sapceInfo;
    public ParkInfo parkInfo;


    /**
     * A non-static inner class, so constructing it directly in plain Java needs an enclosing
     * HomeOrderModel instance.
     */
    public class SpaceInfo implements Serializable {

        public String floor;
        public String id;
        public String code;
        public int spaceType;
    }

    /**
     * Also a non-static inner class; it holds the park's id, name, image URLs and coordinates.
     */
    public class ParkInfo implements Serializable {

        public String id;
        public String name;
        public ArrayList<String> images;
        public double latitude;
        public double longitude;
    }
}
