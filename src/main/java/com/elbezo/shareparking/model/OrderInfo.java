package com.elbezo.shareparking.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * MultiItemEntity lets a list adapter pick a row layout from getItemType.
 */
public class OrderInfo implements MultiItemEntity, Serializable {
    public long actuallyEndTime; //离场时间 示例:1430275200000
    public long actuallyStartTime; //进场时间 示例:1430275200000
    public int additionalFee; //停车时长计算方式，为1则为t+1计费 非必填 示例:1
    public long availableEndTime; //预约结束时间 示例:1430275200000
    public long availableStartTime; //预约开始时间 示例:1430275200000
    public int bookFee; //临停费用以分为单位 非必填 示例:100
    public int bookType; //预约 非必填 示例:1
    public long cancelledDate; //订单取消时间 示例:1430275200000
    public int channelId; //channelId 非必填 示例:10
    public long couponId; //优惠券id
    public long createdDate; //createdDate 非必填 示例:1430275200000
    public int discountFee; //优惠费用，临停费-优惠=实付 非必填 示例:0
    public long endTime; //结束时间 预约订单传订单(预约结束时间)，非预约订单传0 示例:1430275200000
    public int enterDeadline; //进场时间为过期10分钟,十位:isNoPlateEnter是否可无牌照入场,一位:为1则为未到达预约起始时间前x分钟才能提前入场 示例:1010 默认
    /**
     * Mixed encoding: the low values are decimal digit flags, but 1<<17 and 1<<18 are true bit
     * flags. So 131072 is the split-payment bit and can't be read as a decimal digit.
     */
    public int flags; //对账记为1,未对账2(与1同时存在),未对账且到离场3(取决于支付方式与支付状态),提前进场为10,逾期进场100,入场为1000,超时补交停车费为10000,分账标识1<<17 平台优惠石墨烯1<<18
    public int freeCancelDeadline; //为免费取消时间 示例:10
    public long latestBookfeeTime; //预约费最新计费时间
    public ImpromptuPaidInfo impromptuPaidInfo;
    public int inoutstatus;
    public String prices;
    public int isShared;
    public String mobile; //手机号
    public int ownerIncome; //owner_income 非必填 示例:100
    public int parkFreeTime; //停车场免费分钟数
    public long plateId; //plateId 非必填 示例:1
    public String plateNo; //plate_no 非必填 示例:浙AER123
    public String prepayId;
    public long id; //订单编号 非必填 示例:1
    public long spaceId; //spaceId 非必填 示例:10001
    public SpaceInfo spaceInfo;
    public long startTime; //开始时间 非预约订单传0，预约传订单开始时间 示例:1430275200000
    public int totalFee; //停车费 非必填 示例:200
    public String tradeNo; //订单号 非必填 示例:A20150946666
    public long userId; //userId 非必填 示例:1
    public int adjustDeadline; //不可修改车牌时间 默认0
    public String invoiceAccessible; //可开票

    public boolean isDeleted; //是否已删除

    public static class SpaceInfo implements Serializable {
        /*spaceInfo": {
            "spaceCode": "17120108",
                    "parkId": 26,
                    "spaceId": 11850,
                    "userId": 16280,
                    "parkName": "高新大厦",
        },*/
        public String spaceCode;
        public String parkName;
        public long parkId;
        public long spaceId;
        public long userId;
    }


    public static class ImpromptuPaidInfo implements Serializable {
        /*"paidFee": 30000,
        "lastPayTime": 1533269047000*/
        public long paidFee; //已补交停车费
        public String lastPayTime; //最新补交时间限制
    }

    /**
     * transient, so after Java deserialization it falls back to 0 and is not restored. Gson also
     * skips transient fields, so rows parsed from JSON always start as type 0.
     */
    public transient int itemType = 0;

    @Override
    public int getItemType() {
        return this.itemType;
    }

    /**
     * Builds a client-side placeholder row carrying only an id, a plate and a layout type. Every
     * other field stays at its default.
     */
    public OrderInfo(long id, String plateNo, int itemType) {
        this.id = id;
        this.plateNo = plateNo;
        this.itemType = itemType;
    }

    /**
     * Row used only for its layout type, such as a header or footer; all data fields are defaults.
     */
    public OrderInfo(int itemType) {
        this.itemType = itemType;
    }
}
