/*
 * Holds one of the user's plates, with its id, plate text, booking-plate id and a default flag
 * kept as text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class PlateInfo implements Serializable{
    public String id;
    public String plateNo;
    public long bookPlateId; //book_plate表的id
    public String isDefault;

    @Override
    public String toString() {
        // The output order differs from the field order, and bookPlateId is printed without
        // quotes.
        return "PlateInfo{" +
                "id='" + id + '\'' +
                ", plateNo='" + plateNo + '\'' +
                ", isDefault='" + isDefault + '\'' +
                ", bookPlateId=" + bookPlateId +
                '}';
    }
}
