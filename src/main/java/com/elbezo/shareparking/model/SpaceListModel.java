/*
 * Serializable holder for one page of SpaceModel items, with total, page and size counts.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class SpaceListModel implements Serializable{

    public int total;
    public int page;
    public int size;
    public List<SpaceModel> list;

}
