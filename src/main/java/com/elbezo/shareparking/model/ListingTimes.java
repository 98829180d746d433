/*
 * A start and end time string pair for a listing; id defaults to 0 and the constructor does not
 * set it.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ListingTimes implements Serializable {

    public long id = 0; // listingId
    public String startTimeStr; // 10:30
    public String endTimeStr;   // 18:30

    public ListingTimes(String startTimeStr, String endTimeStr) {
        this.startTimeStr = startTimeStr;
        this.endTimeStr = endTimeStr;
    }

    @Override
    public String toString() {
        // Prints under the label TimeIntervalInfo and shows only the two time strings, without id.
        return "TimeIntervalInfo{" +
                "startTime='" + startTimeStr + '\'' +
                ", endTime='" + endTimeStr + '\'' +
                '}';
    }

}
