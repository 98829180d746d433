/*
 * One entry of the park drop-down menu: a park id and its name, both set by the constructor.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 停车场导航下拉菜单。
 */
public class ParkMenuInfo implements Serializable {
    public long id; //停车场Id
    public String name; //	停车场名称

    public ParkMenuInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
