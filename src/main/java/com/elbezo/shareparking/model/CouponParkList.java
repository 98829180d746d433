package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class CouponParkList extends BaseListResult {

    public List<CouponParkInfo> list;

    public static class CouponParkInfo implements Serializable {

        public long id; // 优惠券ID
        public String code; // 优惠券编码
        public int type; // 优惠券类型： 字典( 1:包时 2:次卡 3:折扣券 4:抵用卷 5:封顶卷)
        public String discountAmount;// 优惠券金额
        public long effectiveDate; // 有效期开始时间
        public long expiredDate; // 有效期结束时间
        public int discount; // 优惠券折扣率
        public int limitTime;    // 年月卡使用有效期（单位：天）
        public long capAmount; // 最高封顶（单位 ： 分）

        public long parkId; // 停车场ID
        public String parkName; // 停车场名称
        public int status; // 优惠券状态 : 1:可用 2:不可用 3:已使用
        /**
         * Typed as Object, so any JSON shape is accepted; cast only after checking its type.
         */
        public Object orderId;// 订单ID
        public String effectiveDay;// 有效期至某天
        public Object mobile; // 手机号
        public String plateNo; // 车牌号

        /**
         * transient, so the UI selection is never serialized; defaults to unselected.
         */
        public transient boolean checked = false; // 选择状态: true/false

        /**
         * Only id and checked are set; the remaining fields keep their defaults.
         */
        public CouponParkInfo(long id, boolean checked) {
            this.id = id;
            this.checked = checked;
        }

    }


}
