/*
 * A page of the user's plates: BaseListResult plus PlateInfo entries.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class PlateList extends BaseListResult {
    public List<PlateInfo> list;
}
