/*
 * Gives list entries a type tag, ITEM or SECTION, kept out of serialization; listItemType starts
 * at 0, which equals ITEM.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 列表条目基类, 这里用transient声明变量是为了不参与序列化，这里仅作临时用
 */

public class BasePinnedModel implements Serializable{
    public final static transient int ITEM = 0;
    public final static transient int SECTION = 1;
    public transient int listItemType = 0;
}
