/*
 * One image of a space: ids, a type code and the image address.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SpaceImageInfo implements Serializable {
    public long id;
    public long spaceId;
    public int type;
    public String url; //车位图片地址
}
