/*
 * A floor entry made of an integer id and a display name.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 楼层实体类
 *
 */

public class FloorInfo implements Serializable {

    public int id;
    public String name;

}
