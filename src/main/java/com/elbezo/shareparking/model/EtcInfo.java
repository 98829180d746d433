package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 类描述: etc车牌号实体类
 */

public class EtcInfo implements Serializable {

    public String userId;
    public String mobile;
    public String plateNo;
    public String etcNum;
    public int type; //  1先用车后付费ETC 2 先付费后用车ETC
    public int status;

    //下列为本地展示和判断字段
    public boolean selected = false; //  用于本地展示判断
    /**
     * -1 marks a value that has not been set yet, apart from 0 (stopped) and 1 (enabled).
     */
    public int disabled = -1; //  是否禁用 0停用 1启用
    public long createdDate;
}
