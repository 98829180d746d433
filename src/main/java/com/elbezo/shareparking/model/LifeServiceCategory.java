/*
 * A life-service category id and name with its list of LifeServiceInfo items.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

// 生活服务大分类列表
public class LifeServiceCategory implements Serializable {

    public long categoryId;
    public String category;
    public List<LifeServiceInfo> list;
}
