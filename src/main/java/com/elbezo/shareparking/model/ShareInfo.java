/*
 * Holds the logo, title and description to share, plus the loaded logo bitmap, which is not
 * serialized.
 */
package com.elbezo.shareparking.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String shareLogo; //分享图标
    public String shareTitle; //分享标题
    public String shareDescription; //分享描述
    public transient Bitmap iconBit;
}
