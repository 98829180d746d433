/*
 * One tile in a grid: an icon given as bytes, a resource id or a network path, plus titles, an
 * action, a module code, an order and a deletion flag.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

public class GridItem implements Serializable {

    private static final long serialVersionUID = -6096708907309881880L;

    public static final int CAN_DELETE = 1;

    public static final int CAN_NOT_DELETE = 0;

    public String action;

    public byte[] picArray;

    public int drawable;

    public String picture; // 图标网络路径

    public String title;

    public String secondTitle;

    /**
     * 1 暂时表示为位置提醒，0表示固定
     */
    public int type;

    /**
     * 0 为不可删除，1为可删除
     */
    public int canDelete = CAN_DELETE;

    /** 功能模块Code*/
    public String funcCode;

    public int serialNumber;

    public boolean cityHome = false;

    /**
     * Equality compares only drawable, so List.contains and List.remove match tiles by icon
     * resource; the argument must be a non-null GridItem.
     */
    @Override
    public boolean equals(Object o) {
        return ((GridItem) o).drawable == this.drawable;
    }

}
