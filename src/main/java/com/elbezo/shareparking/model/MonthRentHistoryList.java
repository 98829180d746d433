/*
 * One page of month-rent history records; the records sit in a field named data, not list as in
 * the other paged models here.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class MonthRentHistoryList extends BaseListResult {
    public List<HistoryInfo> data;

    /**
     * 月租历史记录
     */
    public static class HistoryInfo implements Serializable {
        public String parkName; // 停车场名称
        public String endDate; // 月租结束日期
        public String spaceNo; // 车位编号（只读写）
        public String mainPlateNo; // 车牌号（只读写）
        public String createdDate; // 创建日期（只读写）
        public String tradeNo; // 订单流水号（只读写）
        public String paymentType; // 支付类型（只读写）
        public int paidAmount; // 支付金额，单位：分（只读写）
        public int invoiceAccessible; // 可开票(0: 不可开票 1:可开票)（只读写）
        public int month; // 月租时间(几个月)
        /**
         * Transient, so Java serialization skips it, and each deserialized record starts with it
         * false.
         */
        public transient boolean isOpen;  // 是否打开已配车详情
    }
}
