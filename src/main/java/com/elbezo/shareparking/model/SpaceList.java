/*
 * Serializable page of spaces. total counts the spaces over all pages, and together with size it
 * gives the number of pages.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of spaces from the space list request.
 */
public class SpaceList implements Serializable {
    public int total;
    public int page;
    public int size;
    public List<SpaceInfo> list;
}
