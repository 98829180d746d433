/*
 * Groups column-name strings by table, one nested interface per table, so callers refer to these
 * constants instead of repeating literal names. Interface fields are implicitly public static
 * final, so each constant is a compile-time string that is inlined into the code using it.
 * Changing a value therefore needs every user recompiled, and it must still match the names the
 * stored data was written with.
 */
package com.elbezo.shareparking.persistance;

public class SpsContract {
    /**
     * Suggestion rows hold an id, the suggestion text and its time, all prefixed with "suggest_".
     */
    public interface SuggestColumns {
        String SUGGEST_ID = "suggest_id";

        String SUGGEST_CONTENT = "suggest_content";

        String SUGGEST_TIME = "suggest_time";
    }

    public interface NewsColumns {
        /**
         * Unlike most groups here, these values carry no table prefix: "id", "name", "content" and
         * so on are used exactly as written, in camel case.
         */
        String NEWS_ID = "id";

        String NEWS_NAME = "name";

        String NEWS_LAST_UPDATE_TIME = "lastUpdateTime";

        String NEWS_INTRODUCTION = "introduction";

        String NEWS_CONTENT = "content";

        String NEWS_IMG_URLS = "imgUrls";

        String NEWS_RELEASE_TIME = "releaseTime";
    }

    /** 缓存的接口数据表 */
    public interface CacheDataColumns {
        /**
         * These values are also bare words with no prefix, such as "key", "value" and "time"; any
         * query text using them has to match them exactly.
         */
        String DATA_NUMBER = "number";

        String DATA_KEY = "key";

        String DATA_COMMAND = "command";

        String DATA_VALUE = "value";

        String DATA_TIME = "time";
    }

    public interface NoticesColumns {
        /**
         * Notices carry a start and an end time alongside their id, title and content.
         */
        String NOTICES_ID = "notices_id";

        String NOTICES_TITLE = "notices_title";

        String NOTICES_CONTENT = "notices_content";

        String NOTICES_STARTEDTIME = "notices_startedtime";

        String NOTICES_ENDTIME = "notices_endtime";
    }

    public interface AdvertisingColumns {
        /**
         * Advertising and ad-detail rows each have an ad-type column, but under different names
         * ("advertising_adtype" and "addetail_adtype").
         */
        String ADVERTISING_ID = "advertising_id";

        String ADVERTISING_IMGURL = "advertising_imgurl";

        String ADVERTISING_ADTYPE = "advertising_adtype";
    }

    public interface AdDetailColumns {
        String ADDETAIL_ID = "addetail_id";

        String ADDETAIL_ADTYPE = "addetail_adtype";

        String ADDETAIL_THEVALUE = "addetail_thevalue";
    }

    public interface PreferentialColumns {
        /**
         * PREFERENTIAL_TYPE here has the same value as PreferentialTabColumns.PREFERENTIAL_TYPE; a
         * class implementing both interfaces must qualify that name, because the simple name is
         * ambiguous.
         */
        String PREFERENTIAL_ID = "preferential_id";

        String PREFERENTIAL_NAME = "preferential_name";

        String PREFERENTIAL_IMGURL = "preferential_imgurl";

        String PREFERENTIAL_TAG = "preferential_tag";

        String PREFERENTIAL_PROTOCAL = "preferential_protocal";

        String PREFERENTIAL_BRAND = "preferential_brand";

        String PREFERENTIAL_PREDESCRIPTION = "preferential_predescription";

        String PREFERENTIAL_UNCOMCITY = "preferential_uncomcity";

        String PREFERENTIAL_PAY = "preferential_pay";

        String PREFERENTIAL_TIP = "preferential_tip";

        String PREFERENTIAL_ACDESCRIPTION = "preferential_acdescription";

        String PREFERENTIAL_STARTTIME = "preferential_starttime";

        String PREFERENTIAL_ENDTIME = "preferential_endtime";

        String PREFERENTIAL_MODIFYFLAG = "preferential_modifyflag";

        String PREFERENTIAL_TRANSACTONLINE = "preferential_transactonline";

        String PREFERENTIAL_CTAPPMETHOD = "preferential_ctappmethod";

        String PREFERENTIAL_PRODESCRIPTION = "preferential_prodescription";

        String PREFERENTIAL_TRADESCRIPTION = "preferential_tradescription";

        String PREFERENTIAL_KEY = "preferential_key";

        String PREFERENTIAL_COMCITY = "preferential_comcity";

        String PREFERENTIAL_TYPE = "preferential_type";

    }

    public interface ProductColumns {
        /**
         * PRODUCT_TYPE ("product_type") is a different column from
         * ProductTypeColumns.PRODUCT_TYPE_ID ("product_type_id").
         */
        String PRODUCT_ID = "product_id";

        String PRODUCT_TYPE = "product_type";

        String PRODUCT_NAME = "product_name";

        String PRODUCT_IMGPATH = "product_imgpath";

        String PRODUCT_CODE = "product_code";

        String PRODUCT_KEYWORD = "product_keyword";

        String PRODUCT_PRICE = "product_price";

        String PRODUCT_VALIDDESC = "product_validdesc";

        String PRODUCT_VALIDTYPE = "product_validtype";

        String PRODUCT_PRODUCTINTRO = "product_productintro";

        String PRODUCT_USECITY = "product_usecity";

        String PRODUCT_CITYSHOWTYPE = "product_cityshowtype";

        String PRODUCT_NOUSECITY = "product_nousecity";

        String PRODUCT_PRICESTANDARD = "product_pricestandard";

        String PRODUCT_USEBRAND = "product_usebrand";

        String PRODUCT_SETUSE = "product_setuse";

        String PRODUCT_STARTTIME = "product_starttime";

        String PRODUCT_OVERTIME = "product_overtime";

        String PRODUCT_TAG = "product_tag";

        String PRODUCT_MODIFYFLAG = "product_modifyflag";

        String PRODUCT_HOTFLAG = "product_hotflag";

        String PRODUCT_IDDEALWITHONLINE = "product_iddealwithonline";

        String PRODUCT_DEALWITHDIRECT = "product_dealwithdirect";

        String PRODUCT_CHILDPRODUCT = "product_childproduct";

        String PRODUCT_COLLECTIONPRODUCT = "product_collectionproduct";

        String PRODUCT_SMSTRANSACT = "product_smstransact";

        String PRODUCT_SMSTRANSACTDETAIL = "product_smstransactdetail";

        String PRODUCT_MODIFYTIME = "product_modifytime";
    }

    public interface HotspotColumns {
        String HOTSPOT_ID = "hotspot_id";

        String HOTSPOT_TYPE = "hotspot_type";

        String HOTSPOT_NAME = "hotspot_name";

        String HOTSPOT_AREA = "hotspot_area";

        String HOTSPOT_ADDRESS = "hotspot_address";

        String HOTSPOT_CITY = "hotspot_city";
    }

    public interface HotspotcityColumns {
        /**
         * A single-column group holding only the city name.
         */
        String HOTSPOTCITY_CITY = "hotspotcity_city";
    }

    public interface RecentflowColumns {
        /**
         * Each recent-flow row pairs a value with a date.
         */
        String RECENTFLOW_VALUE = "recentflow_value";

        String RECENTFLOW_DATE = "recentflow_date";
    }

    public interface HomeDynamicIconColumns {
        /**
         * AREA_FLAGE keeps the same spelling in its value, "area_flage", which must be matched
         * exactly as written.
         */
        String DATA_RESPONSE = "data_response";

        String AREA_FLAGE = "area_flage";
    }

    public interface MallHomeColums {
        /**
         * Ten fixed slots, item1 to item10, named only by position; an eleventh slot needs a new
         * constant here.
         */
        String Item1 = "item1";

        String Item2 = "item2";

        String Item3 = "item3";

        String Item4 = "item4";

        String Item5 = "item5";

        String Item6 = "item6";

        String Item7 = "item7";

        String Item8 = "item8";

        String Item9 = "item9";

        String Item10 = "item10";
    }

    public interface HandHallColumns {
        /**
         * Halls store a city name and a separate city id, plus a location as pointx and pointy.
         */
        String HAND_HALL_ID = "hand_hall_id";

        String HAND_HALL_CITY = "hand_hall_city";

        String HAND_HALL_ADDRESS = "hand_hall_address";

        String HAND_HALL_SERVERTIME = "hand_hall_servertime";

        String HAND_HALL_SERVERPHONE = "hand_hall_serverphone";

        String HAND_HALL_NAME = "hand_hall_name";

        String HAND_HALL_CITY_ID = "hand_hall_city_id";

        String HAND_HALL_POINTX = "hand_hall_pointx";

        String HAND_HALL_POINTY = "hand_hall_pointy";
    }

    public interface ServiceColumns {
        /**
         * Service values are bare names, including "can_delete", with no service prefix.
         */
        String SERVICE_ACTION = "action";

        String SERVICE_TITLE = "title";

        String SERVICE_DRAWABLE = "drawable";

        String SERVICE_CAN_DELETE = "can_delete";

    }

    public interface PreferentialTabColumns {
        /**
         * PREFERENTIAL_CODE and PREFERENTIAL_CODES are distinct columns ("preferential_code" and
         * "preferential_codes"), differing only by the final s.
         */
        String PREFERENTIAL_NUMBER = "preferential_number";

        String PREFERENTIAL_CODE = "preferential_code";

        String PREFERENTIAL_CODES = "preferential_codes";

        String PREFERENTIAL_TYPE = "preferential_type";

        String PREFERENTIAL_QUANTITY = "preferential_quantity";

        String PREFERENTIAL_VALUES = "preferential_values";

        String PREFERENTIAL_LOGIN = "preferential_login";
    }

    public interface TaoCanColumns {
        /**
         * Package rows: id, name, description, an allow flag, a type and a point id.
         */
        String TAOCAN_ID = "taocan_id";

        String TAOCAN_NAME = "taocan_name";

        String TAOCAN_DES = "taocan_des";

        String TAOCAN_ALLOW = "taocan_allow";

        String TAOCAN_TYPE = "taocan_type";

        String TAOCAN_POINTID = "taocan_pointid";
    }

    public interface ProductTypeColumns {
        String PRODUCT_TYPE_ID = "product_type_id";

        String PRODUCT_TYPE_NAME = "product_type_name";

        String PRODUCT_TYPE_DESCRIPTION = "product_type_description";
    }

    public interface ContactTabColumns {
        /**
         * Contacts store only a name and a mobile number.
         */
        String CONTACT_TAB_NAME = "contact_tab_name";

        String CONTACT_TAB_MOBILE = "contact_tab_mobile";
    }

    public interface MailBoxColumns {
        /**
         * MAIL_IS_STORED and MAIL_IS_READED map to "mail_isstored" and "mail_isreaded", with no
         * underscore after "is", unlike the constant names.
         */
        String MAIL_ID = "mail_id";

        String MAIL_TITLE = "mail_title";

        String MAIL_CONTENT = "mail_content";

        String MAIL_BEGIN_TIME = "mail_begin_time";

        String MAIL_END_TIME = "mail_end_time";

        String MAIL_REMIND_TYPE = "mail_remind_type";

        String MAIL_IS_STORED = "mail_isstored";

        String MAIL_IS_READED = "mail_isreaded";

        String MAIL_BELONG_PHONE = "mail_belong_phone";

        String MAIL_TYPE = "mail_type";

        String MAIL_SYS_TIME = "mail_sys_time";

        String MAIL_FUNC_CODE = "mail_func_code";

        String MAIL_FUNC_ID = "mail_func_id";

        String MAIL_CATEGORY = "mail_category";

        String MAIL_CREATED_TIME = "mail_created_time";
    }

    // 我的订单
    public interface MyorderColumns {
        /**
         * Order rows keep the order number, goods name, price, consignee details, payment and
         * order states, address, payment method, remark and telephone.
         */
        String MYORDER_ORDERNUM = "myorder_ordernum";

        String MYORDER_GOODNAME = "myorder_goodname";

        String MYORDER_PRICE = "myorder_price";

        String MYORDER_CONSIGNEE = "myorder_consignee";

        String MYORDER_IDCARD = "myorder_idcard";

        String MYORDER_PAYSTATE = "myorder_paystate";

        String MYORDER_ORDERSTATE = "myorder_orderstate";

        String MYORDER_ADDRESS = "myorder_address";

        String MYORDER_PAYMETHOD = "myorder_paymethod";

        String MYORDER_ORDERREMARK = "myorder_orderremark";

        String MYORDER_TELEPHONE = "myorder_telephone";
    }
}
