package com.elbezo.shareparking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车位详情
 */
public class ShareSpaceDetail implements Serializable {
    public long id;
    public long parkId; //车位所属停车场id
    public long postId;
    public long ownerId; //车位主id
    /**
     * Untyped Object, so Gson fills it with raw maps and lists, and callers have to cast.
     */
    public Object priceList;
    public String createdDate;
    public int flags;
    public String code; //车位编号
    public double latitude; //纬度
    public double longitude; //经度
    public String parkName;
    public String floor; //所在楼层
    public String description; //车位描述
    public String ownerMobile; //手机号
    public List<Integer> busyDay; //繁忙期配置
    public List<Integer> freeDay; //免费日配置
    public int nightDay; //当日，属于第几夜
    public List<ParkDistribution> parkDistribution;
    public int spaceType; //车位类型：0 车位主车位(业主车位) 1 租客车位
    public long floorId;
    public ArrayList<IntervalPriceInfo> price;
    public ArrayList<SpaceImageInfo> spaceImages;

    /*{
        "id": 2112,
            "serviceStatus": 0,
            "createdDate": "2018-01-12 12:00:00",
            "productId": 0,
            "productType": 10
    },*/
    public Object isInWish;
    public int userType; //用户类型：0 游客 1 租客
    /**
     * -1 expired and delisted, 0 not listed, 11 rented out, 12 not renewed.
     */
    public int serviceStatus; //车位服务状态：-1、过期下架 0 未上架 11 租出中 12 未续租
    public int isChangedPrice;
    public String expireDate; //过期时间
    public SpaceListingInfo spaceListing;

    public static class ParkDistribution implements Serializable{
        /*{
            "id": 7,
                "parkId": 0,
                "ownerRadio": 80,
                "parkRadio": 0,
                "type": 30,
                "effectiveTime": "2017-12-01 00:00:00",
                "expiredTime": "2099-12-31 00:00:00"
        }*/
        public int id;
        public int parkId;
        public int ownerRadio;
        public int parkRadio;
        public int type;
        public String effectiveTime;
        public String expiredTime;
    }

    public static class SpaceListingInfo implements Serializable{
        /*
        "id": 5330,
                "spaceId": 1812,
                "listType": 2,
                "startDate": "2017-12-19",
                "endDate": "2017-12-20",
                "autoExtend": 0,
                "listingTimes": [
            {
                "id": 39736,
                    "listingId": 0,
                    "beginTime": "08:00",
                    "endTime": "22:00"
            }
        ],
                "weekDays": "1",
                "listingExcludes": []
        */

        public int id;
        /**
         * Object, so a numeric JSON id arrives as a Double under Gson.
         */
        public Object spaceId;
        public int listType;
        public String startDate;
        public String endDate;
        /**
         * The field name differs from the "autoExtend" sample key, so it is mapped to that key
         * explicitly.
         */
        @SerializedName("autoExtend")
        public int autoExtendInt;
        public ArrayList<ListingTimes> listingTimes;
        public int weekDays;
        public ArrayList<ListingExcludes> listingExcludes;
    }
}
