/*
 * Bundles the home-page banner list with a parking-space message string.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

// 首页的轮播图和车位信息
public class BannerList implements Serializable{
    public List<BannerInfo> list;

    public String spaceMessage;
}
