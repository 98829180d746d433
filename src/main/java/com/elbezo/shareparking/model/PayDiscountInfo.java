package com.elbezo.shareparking.model;

import java.io.Serializable;

public class PayDiscountInfo implements Serializable{
    public int paymentWay; //支付方式
    public String content; //优惠方式描述 （折 满减 平台红包）
    /**
     * Text, since ids such as "val500" are not numbers.
     */
    public String id; //唯一标识 支付方式+优惠来源id  支付宝折扣id：null 值  支付宝满减id：val500（500代表满5元减免） 微信平台红包id：id（优惠券id）
}
