/*
 * Holds the app's shared constants: server roots, intent action names, stored-value keys, XML
 * request fragments and time spans, plus a few static helpers. jointUrlbyToken and jointUrl build
 * request URLs from NEW_URL and read the app version from the AppBean that SpsApplication fills in
 * onCreate, so they work only after the application has started. getSessionKey likewise forwards
 * to the live SpsApplication instance. Most other members are plain values that other classes read
 * as keys, flags or codes.
 */
package com.elbezo.shareparking;

import com.elbezo.shareparking.core.beans.GridItem;
import com.elbezo.shareparking.util.TokenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量
 *
 */
public class Config {
    /**
     * Base address of the older web service; domain is an alias for the same string, so changing
     * URL changes both.
     */
    public static final String URL = "http://gd.10086.cn/g3crm/";
    public static final String domain = URL;
    public static final String HEADER_WAP_URL = "http://wap.gd.10086.cn";

    /**
     * Builds NEW_URL/path?channelId=ANDROID&token=T&appversion=V&servicename=S, with T from
     * TokenUtil and V from the application's AppBean. For path "p/q", servicename "s" and version
     * "2.1" the result is NEW_URL + "/p/q?channelId=ANDROID&token=T&appversion=2.1&servicename=s".
     * The pieces are joined as given, so path and servicename must already be valid inside a URL.
     */
    public static String jointUrlbyToken(String servicename, String path) {
        return NEW_URL + "/" + path + "?channelId=ANDROID&token=" + TokenUtil.getToken(SpsApplication.getInstance())
                + "&appversion=" + SpsApplication.getInstance().getAppBean().appVersion
                + "&servicename=" + servicename;
    }

    /**
     * Same layout as jointUrlbyToken, but the token parameter is always empty, giving
     * "...&token=&appversion=...". appversion is still read through SpsApplication.getInstance(),
     * so this needs the application to be initialised.
     */
    public static String jointUrl(String servicename, String path) {
        return NEW_URL + "/" + path + "?channelId=ANDROID&token=" + "" + "&appversion="
                + SpsApplication.getInstance().getAppBean().appVersion
                + "&servicename=" + servicename;
    }

    /**
     * Returns whatever SpsApplication.setSessionKey last stored; it is empty until the first set.
     */
    public static String getSessionKey() {
        return SpsApplication.getInstance().getSessionKey();
    }

    public static ArrayList<GridItem> allHomeItems() {
        ArrayList<GridItem> datas = new ArrayList<>();
        GridItem item = new GridItem();

        return datas;
    }

    /**
     * Boolean flags in on/off pairs: CLOSE_MODE and NO_MODE are both false, OPEN_MODE and YES_MODE
     * are both true, NIGHT_MODE is true and DAY_MODE false. They are interchangeable as values and
     * differ only in meaning at the call site.
     */
    public static final boolean CLOSE_MODE = false; // 拟态关
    public static final boolean NO_MODE = false; // 拟态无
    public static final boolean OPEN_MODE = true; // 拟态开
    public static final boolean NIGHT_MODE = true; // 夜间模式

    public static final boolean DAY_MODE = false; // 白天模式

    /**
     * Page size for list queries: ten rows per request.
     */
    public static final int QUERY_NUMS = 10; // 查询条目数

    public static final boolean YES_MODE = true; // 拟态有

    /**
     * Interface fields are implicitly public static final, so these codes behave like the other
     * constants here.
     */
    public interface FuncCode {
        String HOME = "gmcc000";
        String SERVICE = "gmcc001";
    }

    /**
     * 微信授权登录:Key
     */
    public static final String WECHAT_KEY = "YOUR_WECHAT_APP_ID";
    public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";

    public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

    public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";

    public static final String SOCIAL_LINK = "http://www.umeng.com/social";

    public static final String BUSINESS_CLUSTER_APPSERV = "appserver";
    public static final String BUSINESS_CLUSTER_WEBSERV = "webserver";


    /**
     * Root for both URL builders above; it has no trailing slash because jointUrl and
     * jointUrlbyToken add one before the path.
     */
    public static final String NEW_URL = "https://api.service-host.example/api";


    /**
     * Three fragments of an XML request envelope: PART_ONE + command + PART_TWO + payload +
     * PART_THREE yields the XML declaration followed by
     * <request><command>…</command><datatrants>…</datatrants></request>. Command and payload are
     * inserted without escaping, so they must not contain raw XML markup.
     */
    public static final String PART_ONE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request><command>";
    public static final String PART_TWO = "</command><datatrants>";
    public static final String PART_THREE = "</datatrants></request>";

    /**
     * Delimiters for splitting compound strings. Splitting on one does not break another, because
     * "#KP#" does not occur inside "#KP2#" or "#KP3#".
     */
    public static final String FIRST_SEPARATOR = "#KP2#";
    public static final String SECOND_SEPARATOR = "#KP#";
    public static final String THIRD_SEPARATOR = "#KP3#";
    public static final String SEPARATOR = "#COMPLEX#";

    /**
     * Key strings: renaming a value orphans anything already stored or passed under the old
     * string.
     */
    public static final String BACK_TO_HOME = "back_to_home";
    public static final String HEADER_TITLE = "header_title";
    public static final String BACK_TITLE = "back_title";
    public static final String LOGIN_OR_LOGOUT = "login_or_logout";
    public static final String DESCRIPTOR = "com.umeng.share";

    /**
     * 产品类型URL
     */
    public static final String PRODUCT_TYPE_URL = "/webpage/ecopProduct/businessHandle.html";
    public static final String ACTIVITYINDEX = "activityindex";  //用于标示当前页面索引
    public static final String DEVIATION = "deviationrecalculation";  //用于偏航重新计算
    public static final String JAM = "jamrecalculation";    //用于拥堵重新计算

    public static final String TRAFFIC = "trafficbroadcast";
    public static final String CAMERA = "camerabroadcast";
    public static final String SCREEN = "screenon";
    public static final String THEME = "theme";

    public static final String DAY_NIGHT_MODE = "daynightmode";

    /**
     * 管理登陆账号
     */
    public static final String PREVENT_DESTROY_USERINFO = "prevent_destroy_userinfo";

    /**
     * DES key that SpsApplication.setToken passes to DES.encrypt; changing it changes the
     * encrypted form of every token stored afterwards.
     */
    public static final String PASSWORD = "YOUR_DES_KEY"; //DES加密
    public static final int VERSION_CODE_305 = 32;
    public static final int VERSION_CODE_306 = 33;
    public static final String LOAD_FAILED = "加载失败,请稍候再试!";
    public static final String RELOAD_TRY = "点击屏幕重新加载";
    /**
     * Milliseconds in a day: 24*60*60*1000 = 86,400,000. The product is computed in int and then
     * widened to long; it stays below Integer.MAX_VALUE (2,147,483,647).
     */
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * 7 * 86,400,000 = 604,800,000 ms; ONE_DAY is long, so this multiplication is done in long.
     */
    public static final long ONE_WEEK = 7 * ONE_DAY;

    /**
     * Prefix and suffix placed around a link to form a full prompt sentence; private, so they are
     * used only by the two messages below.
     */
    private static final String TIPS = "请移步官方网站 ";
    private static final String END_TIPS = ", 查看相关说明.";

    /**
     * Built at class initialisation. The result is a whole sentence, not a bare address, so it
     * cannot be opened directly as a URL.
     */
    public static final String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请" + END_TIPS;
    public static final String TENCENT_OPEN_URL = TIPS + "http://wiki.connect.qq.com/android_sdk使用说明" + END_TIPS;

    public static final String APP_CACAHE_DIRNAME = "/webcache";


    /**
     * 登录成功传递 过来的 action
     */
    public static final String ACTION_LOGIN_SUCCESS = "com.kingpoint.gmcchh.LOGIN_SUCCESS";
    public static final String ACTION_TEMP_SKIP = "com.kingpoint.gmcchh.temp_skip";
    public static final String ACTION_DELAY_LOGIN_SUCCESS_TRANSIT = "com.kingpoint.gmcchh.DELAY_LOGIN_SUCCESS_TRANSIT";
    public static final String ACTION_LOGINOUT = "loginout_action";

    /**
     * 点击menu 更新版本
     */
    public static final String ACTION_CHECK_VERSION_UPDATE = "com.kingpoint.gmcchh.VERSION_UPDATE_RECIVER";

    /**
     * 邮件更新红点
     */
    public static final String ACTION_BADGEVIEW = "com.kingpoint.gmcchh.MY_EMAIL_BADGEVIEW";

    /**
     * 通知更新红点
     */
    public static final String ACTION_MY_EMAIL = "com.kingpoint.gmcchh.MY_EMAIL_UNREAD";
    public static final String ACTION_MY_EMAIL_COUNT = "com.kingpoint.gmcchh.MY_EMAIL_COUNT";
    public static final String ACTION_MY_EMAIL_COLLECT = "com.kingpoint.gmcchh.MY_EMAIL_COLLECT";
    /**
     * 通知更新UI
     */
    public static final String ACTION_UPDATE_UI = "com.kingpoint.gmcchh.MY_EMAIL_UPDATE_UI";
    /**
     * 静默登录超时
     */
    public static final String ACTION_LOGIN_TIMEOUT = "com.kingpoint.gmcchh_LOGIN_TIMEOUT";

    /**
     * 去首页
     */
    public static final String ACTION_HOME_SKIP = "com.kingpoint.gmcchh_HOME_SKIP";
    public static final String ACTION_HOME_SKIP_TABINDEX = "com.kingpoint.gmcchh_HOME_SKIP_TABINDEX";

    /**
     * 自动登录地址
     */
    public static final String BASE_WAP_URL = "http://wap.gd.10086.cn/nwap/login/widgetAuToLogin/autoLogin.jsps?ssotag=";
    public static final String SEARCH_MAP = "search_map";

    public static final String ISEMULATOR = "isemulator";

    public static final String APP_BOSS_SERVER = "appbossserver";
    public static final String BROADCAST_SENDER = "broadcast_sender";
    public static final String SPECIAL_BROADCAST_SENDER_JS = "special_broadcast_sender_js";
    public static final String RECHARGE_LOGIN = "recharge_login";

    public static final String ORDER_REMIND = "order_remind";

    public static final String SPECIAL_LOGIN = "special_login";
    public static final String SPECIAL_SENDER_JS_ACTION = "special_sender_js_action";
    public static final String SPECIAL_SENDER_JS_TITLE = "special_sender_js_title";
    public static final String SPECIAL_SENDER_JS_BACK_TITLE = "special_sender_js_back_title";

    /**
     * 首页数据缓存
     */
    public static final String HOME_DYAMIC_ICON_FIRST_AREA_HISTORY = "home_dyamic_icon_first_area_history";
    public static final String HOME_DYAMIC_ICON_SECOND_AREA_HISTORY = "home_dyamic_icon_second_area_history";
    public static final String HOME_DYAMIC_ICON_THRID_AREA_HISTORY = "home_dyamic_icon_thrid_area_history";

    public static final String HOME_DYAMIC_ICON_VERSION_NAME_KEY = "home_dyamic_icon_version_name_key";

    public static final String HOME_DYNAMIC_ICON_CONVENIENT_SERVICE_KEY = "home_dynamic_icon_convenient_service_key";
    public static final String HOME_DYNAMIC_ICON_GUESS_YOU_LIKE_KEY = "home_dynamic_icon_guess_you_like_key";
    public static final String HOME_DYNAMIC_ICON_SUDOKU_KEY = "home_dynamic_icon_sudoku_key";

    public static final String CLEAR_ALL_CACHE_KEY = "clear_all_cache_key";


    public static final String YOU_TUI_TOKEN_KEY = "you_tui_token_key";

    public static final String MAIL_LOCATION_KEY = "mail_location_key";

    public static final String MAIL_AVOID_DUPLICATION_KEY = "_mail_avoid_duplication_key";
    public static final String ACTION_MAIL_TO_RECOMMENDED_KEY = "mail_to_recommended_key";
    public static final String ACTION_MAIL_BEAN_INFO_KEY = "mail_bean_info_key";

    public static final String ACTION_MAIL_LOADING_KEY = "mail_loading_key";

    public static final String ACTION_MAIL_BOX_KEY = "mail_box_key";

    public static final String SATISFACTION_SURVEY_POPUP_DATA_KEY = "satisfaction_survey_popup_data_key";

    /**
     * Survey source codes "1" to "5", stored as strings; each must stay distinct so the
     * originating screen can be told apart.
     */
    public static final String SATISFACTION_SURVEY_RECHARGE_95_VALUE = "1";
    public static final String SATISFACTION_SURVEY_OVERLAY_PACKAGE_VALUE = "2";
    public static final String SATISFACTION_SURVEY_MY_BILL_VALUE = "3";
    public static final String SATISFACTION_SURVEY_FLOW_HOUSEKEEPER_VALUE = "4";
    public static final String SATISFACTION_SURVEY_PACKAGE_USE_VALUE = "5";

    public final static String EFUN_VALUE = "efun_value";

    public static final String ACTION_VERSION_UPDATE = "com.kingpoint.gmcchh.VERSION_UPDATE";

    public static final String COMMON_FUNCAREA = "COMMON_FUNCAREA";

    public static final String CONVENIENCE_SERVICES_FUNCAREA = "CONVENIENCE_SERVICES_FUNCAREA";

    public static final String GUESS_YOU_LIKE_FUNCAREA = "GUESS_YOU_LIKE_FUNCAREA";

    public static final String LOGINOUT_IS_SEND = "loginout_is_send";

    /**
     * Mode codes 0 to 3 are distinct and contiguous; callers choose a navigation mode by comparing
     * against these ints, so the numbers themselves must not change.
     */
    public static final int EMULATORNAVI = 1;                                  //模拟导航
    public static final int SIMPLEHUDNAVIE = 0;                                  //GPS +HUD导航
    public static final int SIMPLEGPSNAVI = 2;                                  //GPS导航
    public static final int SIMPLEROUTENAVI = 3;                                  //路径计算

    public static final boolean TEST_DEBUG = true;                                  //测试埋点

    /**
     * Screen indices continue from 4, after the navigation codes 0–3, so a value is never
     * ambiguous between the two sets.
     */
    public static final int SPARKINGMAPDETAILACTIVITY = 4;
    public static final int MULTYLOCATIONACTIVITY = 5;
    public static final int ParkingListLocationActivity = 6;


    public static final String HOME_DYNAMIC_ICON_START_DOWN_KEY = "home_dynamic_icon_start_down_key";
    @Deprecated
    public static final String MARKET_MANAGEMENT_MARK = "MRAZ_0000";

    public static final String PASSWORD_RESET_URL = "http://wap.gd.10086.cn/nwap/personal/password/pwdReSetDetail.jsps?servCode=MONTER_RETSETPWD&channel=sjkhd&isShowHeader=0&showdl=0";

    /**
     * 服务请求调用参数
     */
    public static final String ACTION_REFRESH_FLOW = "refresh_flow";
    public static final String ACTION_REFRESH_CALLS = "refresh_calls";
    public static final String ACTION_REFRESH_INTEGRATION = "refresh_integration";
    public static final String ACTION_REFRESH_CONVERSION = "refresh_conversion";
    public static final String ACTION_REFRESH_EFUN = "refresh_efun";

    /***********************************
     * 可以退出刷新列表的货架code
     **************************************/
    public static List<String> getNoClearTop2Loginout() {
        // Builds a new empty list on every call, so a caller can add to it without affecting other
        // callers.
        return new ArrayList<String>();
    }

}
