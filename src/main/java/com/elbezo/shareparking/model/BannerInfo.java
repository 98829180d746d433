/*
 * Describes one home-page carousel banner; the constructor sets only the image and jump address,
 * leaving title, type, validTo and extra at their defaults.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

// 首页轮播图列表bean
public class BannerInfo implements Serializable{
    public String title;
    public String image;
    public String jumpAddress;
    public int type;
    public long validTo;
    public String extra;

    public BannerInfo(String image, String jumpAddress) {
        this.image = image;
        this.jumpAddress = jumpAddress;
    }
}
