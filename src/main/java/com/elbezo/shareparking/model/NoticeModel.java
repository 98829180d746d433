package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class NoticeModel extends BaseListResult {
    public List<NoticeInfo> list;

    public static class NoticeInfo implements Serializable {
        public long id;

        /**
         * Plain int code with no range check. A code outside the listed values still deserializes
         * and must be handled by whoever reads it.
         */
        public int type;// 1 账户提现通知
        // 2 会员升级通知
        // 3 免费停车券赠送通知
        // 4 优惠券到账通知
        // 5 停车费到账通知
        // 6 租金到账通知
        // 7 退租的车位待重新上架通知
        // 8 已租出的车位过期通知
        // 9 已上架的车位过期通知
        // 10 暂按领取优惠券通知
        // 11 APP生命周期1自定义通知
        // 12 APP生命周期2自定义通知
        // 13 APP生命周期3自定义通知
        // 14 APP生命周期4自定义通知
        // 15 APP生命周期5自定义通知

        public String title; //通知标题
        public String content; //通知详情
        public String createdDate; //通知发布时间
        public String link; //跳转页面

        /**
         * Stored as int, not boolean, so values other than 0 and 1 pass through unchanged.
         */
        public int isRead; //是否已读 0未读1已读
    }
}
