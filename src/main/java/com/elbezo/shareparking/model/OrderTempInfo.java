package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderTempInfo implements Serializable {

    public int amount; //费用 非必须 示例:155
    public String carNo; //车牌号 非必须 示例:浙AE1405
    public String parkName; //停车场名称 非必须 示例:新风创业园
    public int payType; //支付类型 非必须 示例:20
    public String tradeNo; //预支付单号，可用于查询订单信息 非必须 示例:20171402000234328817227

    public long createdTimestamp; //入场时间 非必须
    /**
     * The number is shown after a fixed prefix string, so 0 reads as no days left.
     */
    public int expireDayNum; //剩余天数拼接"离过期还有 ：" 非必须 示例:0
    public int invoiceAccessible;
    public String prepayId;
}
