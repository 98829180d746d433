/*
 * Serializable page of parks. total counts the parks over all pages, and together with size it
 * gives the number of pages.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of parks from the park list request.
 */
public class ParkListModel implements Serializable {
    public int total;
    public int page;
    public int size;
    public List<ParkInfo> list;
}
