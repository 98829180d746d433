/*
 * Home-page summary combining order-presence flags, one OrderDetail, an unread message count and a
 * list of month-rent vehicles described by the nested MonthRentInfo.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

// 首页订单列表订单实体bean(带状态位的)
public class MainOrderInfo implements Serializable{

    public int spaceFlag; // 是否存在共享车位订单
    public int tempOrderFlag; // 是否存在临时订单
    public int monthRentFlag;  // 是否存在月租订单

    public OrderDetail shareOrder; // 共享车位订单
    /** 未读消息数 **/
    public int unreadMessageCount;
    // 月租车辆列表
    public List<MonthRentInfo> monthRent;

    // 月租初始化信息
    public static class MonthRentInfo implements Serializable {
        public String parkName;
        public String plateNo;
        public int type;

     }


}
