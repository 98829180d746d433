/*
 * Marks one excluded day for a listing by pairing the listing id with a day string; toString
 * prints both fields.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ListingExcludes implements Serializable{

    public long id; // listingId
    public String excludeDay; // 2018-01-01

    public ListingExcludes(long id, String excludeDay){
        this.id = id;
        this.excludeDay = excludeDay;
    }

    @Override
    public String toString() {
        return "ListingExcludes{" +
                "id=" + id +
                ", excludeDay='" + excludeDay + '\'' +
                '}';
    }
}
