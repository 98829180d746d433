/*
 * Serializable holder for a today flag, two lists of day numbers and a list of PriceInfo entries.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SpacePricesInfo implements Serializable {

    public int isBusyDayToday;
    public ArrayList<Integer> busyDays;
    public ArrayList<Integer> freeDays;

    public ArrayList<PriceInfo> prices;

}
