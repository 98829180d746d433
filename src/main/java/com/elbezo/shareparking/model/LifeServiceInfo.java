/*
 * One life-service item with name, icon, jump URL, remark, validity strings, sort order and a
 * disabled flag; categoryId links it to its LifeServiceCategory.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

// 生活服务大分类列表的子列表
public class LifeServiceInfo implements Serializable {

    /**
     * categoryId : 1     =LifeServiceCategory的categoryId
     * category
     * name : itemName1
     * icon : iconUrl
     * jumpUrl : 跳转链接
     * remark : 说明文字
     * validFrom : 2012-01-01 10:01:01
     * validTo : 2012-01-01 10:01:01
     * updatedBy : 2
     * updatedDate  : 2013-01-01 10:00:00
     * sort
     */
    public long categoryId;
    public String category;
    public String name;
    public String icon;
    public String jumpUrl;
    public String remark;
    public String validFrom;
    public String validTo;
    public String updatedBy;
    public String updatedDate;
    public int sort;
    public boolean isDisabled;

    // 列表条目类型，本地字段
    public transient int type = 0;

    /**
     * Sets only the category id, the category name and the transient type; name, icon, URLs and
     * dates stay null, sort stays 0 and isDisabled stays false.
     */
    public LifeServiceInfo(long categoryId, String category, int type) {
        this.type = type;
        this.category = category;
        this.categoryId = categoryId;
    }
}
