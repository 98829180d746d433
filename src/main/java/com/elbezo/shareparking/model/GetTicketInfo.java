package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 类描述: 搜索停车券信息实体类
 */

public class GetTicketInfo implements Serializable {

    /**
     * Every field is a String, effectiveDate included.
     */
    public String tradeNo; // 获取停车券的交易号
    public String couponName; // 停车券名称
    public String parkName; // 缴费停车场名称
    public String plateNo; // 停车券绑定车牌号
    public String effectiveDate; // 优惠券生效时间

}
