/*
 * Holds what is needed to share an order: icon, title, description, link, background and share
 * code, plus the loaded icon bitmap.
 */
package com.elbezo.shareparking.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class OrderDetailShareInfo implements Serializable {
    public String icon; //分享图标地址
    public String title; //分享标题
    public String description; //分享描述
    public String link; //分享地址
    public String background; //背景图地址
    public String code; //分享码
    public long activityId;
    public String tradeNo;

    /**
     * The field is transient, so Java serialization and Gson's default setup skip the Bitmap, and
     * a copy that has been deserialized has a null iconBit until the icon is loaded again.
     */
    public transient Bitmap iconBit;
}
