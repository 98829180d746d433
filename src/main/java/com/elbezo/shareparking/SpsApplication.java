/*
 * Application object that collects device information and configures the image loader at startup,
 * then acts as a process-wide store for session state. onCreate publishes the instance and
 * application context to static fields, fills the AppBean with version, OS release, model,
 * resolution and device ID, and initialises ImageLoader. Config's URL builders and other callers
 * reach this state through getInstance(), which is null until onCreate has run. Token, session
 * key, user and home beans, and the list of open Activities are mutable fields replaced through
 * setters. exit() finishes every Activity registered with addActivity.
 */
package com.elbezo.shareparking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elbezo.shareparking.core.beans.AppBean;
import com.elbezo.shareparking.core.beans.CacheCustomerServiceInfo;
import com.elbezo.shareparking.core.beans.HomeAdvertisementBean;
import com.elbezo.shareparking.core.beans.HomeInfoBean;
import com.elbezo.shareparking.core.beans.HomeUserInfoBean;
import com.elbezo.shareparking.core.beans.UserInfoBean;
import com.elbezo.shareparking.service.UmengMessage;
import com.elbezo.shareparking.util.AppId;
import com.elbezo.shareparking.util.DES;
import com.elbezo.shareparking.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class SpsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new UmengMessage(this);
        // From here on getInstance(), isLinkedNetwork() and Config's URL helpers can be used; the
        // UmengMessage built just above is created before the instance is published.
        mInstance = this;
        // Must run before the next line, which reads mAppContext.
        setAppContext(getApplicationContext());
        DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
        // Stored as height*width: a screen 1080 wide and 1920 high gives "1920*1080", whereas
        // getMobileView returns "1080*1920".
        setPhoneResolution(dm.heightPixels + "*" + dm.widthPixels);
        // Runs after the instance and context are set; it fills the AppBean that jointUrl and
        // jointUrlbyToken read.
        initBasicData();
        initImageLoader();
    }

    public static final String APPID = "YOUR_APP_ID";
    /***
     * 设备基本信息
     */
    private void initBasicData() {
        appBean.appId = AppId.getAppId(this);
        appBean.appVersion = getVersionName();
        // Fixed channel, matching the channelId=ANDROID that Config writes into request URLs.
        appBean.channel = "ANDROID";
        appBean.mobileType = getMobileType();
        appBean.mobileView = getMobileView();
        // Can be null when reading the device ID is refused; see getEquipmentNo.
        appBean.equipmentNo = getEquipmentNo();
        appBean.mobileSystem = getMobileSystem();
        LogUtils.LOGE("设备信息",appBean.appId+"  "+appBean.appVersion+"  "+appBean.channel+"  "+appBean.mobileType+"  "+appBean.mobileView+"  "+appBean.equipmentNo+"  "+appBean.mobileSystem);
    }

    /**
     * Process-wide monitor; no method here synchronizes on it, so it orders only code that locks
     * it explicitly.
     */
    public static final Object LOCK = new Object();

    /**
     * Set in onCreate; static so it can be reached without a Context.
     */
    private static SpsApplication mInstance;
    // Application上下文
    private static Context mAppContext;

    public static SpsApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Reads connectivity through mInstance, so calling it before onCreate throws a
     * NullPointerException. Returns true only when an active network exists and reports connected,
     * and false when there is none.
     */
    public static boolean isLinkedNetwork() {
        ConnectivityManager connecte = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connecte.getActiveNetworkInfo() != null
                && connecte.getActiveNetworkInfo().isConnected();
    }

    /**
     * An instance method that writes a static field: the value set here is shared by every caller
     * of getAppContext().
     */
    public void setAppContext(Context mAppContext) {
        this.mAppContext = mAppContext;
    }

    public boolean hasUpdata = false;

    public boolean isHasUpdata() {
        return hasUpdata;
    }

    public void setHasUpdata(boolean hasUpdata) {
        this.hasUpdata = hasUpdata;
    }

    private static final String TAG = LogUtils
            .makeLogTag(SpsApplication.class);

    /**
     * 手机分辨率*
     */
    private String mPhoneResolution = "";

    public static String currentVersionName;

    public static boolean isTest = true;

    /**
     * 测试退出临时登陆地址
     */
    public static boolean isCloseTempLogin = true;

    private String mKey = "YOUR_KEY";

    /**
     * Holds the DES-encrypted token written by setToken, or null after an empty token was set; it
     * starts as an empty string.
     */
    private String mToken = "";

    private String mSessionKey = "";

    /**
     * 当前登录用户信息
     */
    private UserInfoBean mUserInfo = new UserInfoBean();
    /**
     * Non-null defaults, so the getters return an object before any data is loaded; the setters
     * replace them and accept null.
     */
    private HomeInfoBean homeInfoBean = new HomeInfoBean();
    private HomeUserInfoBean homeUserInfoBean = new HomeUserInfoBean();
    private HomeAdvertisementBean homeAdvertisementBean = new HomeAdvertisementBean();
    /**
     * Filled by initBasicData; Config reads appVersion from it when building URLs, so replacing it
     * through setAppBean changes the appversion parameter sent.
     */
    private AppBean appBean = new AppBean();

    /**
     * 缓存客服显示内容
     */
    private CacheCustomerServiceInfo CacheCustomerServiceBean;

    private String mWapToken = "";

    public void setWapToken(String wapToken) {
        mWapToken = wapToken;
    }

    public String getWapToken() {
        return mWapToken;
    }

    private void initImageLoader() {
        // Configures the global loader with normal thread priority, only one cached size per image
        // in memory, disk cache files named by the MD5 of the image URI, and the newest queued
        // task processed first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader is a singleton and must be initialised before any display call, which is why
        // this runs from onCreate.
        ImageLoader.getInstance().init(config);
    }

    public String getKEY() {
        return mKey;
    }

    public String getToken() {
        return mToken;
    }

    public void setKEY(String kEY) {
        mKey = kEY;
    }


    /**
     * A null or empty token sets the field to null; any other value is stored only in
     * DES-encrypted form, using Config.PASSWORD as the key. If encryption throws, the stack trace
     * is printed and the previous token stays unchanged.
     */
    public void setToken(String token) {
        if (TextUtils.isEmpty(token)) {
            mToken = null;
        } else {
            try {
                mToken = DES.encrypt(Config.PASSWORD, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置sessionKey
     */
    public synchronized void setSessionKey(String sessionKey) {
        LogUtils.LOGD(TAG, "set a new sessionKey");
        mSessionKey = sessionKey;

    }

    /**
     * 获取sessionKey
     */
    public String getSessionKey() {
        return mSessionKey;
    }

    // 首次是否请求过sessionKey
    public boolean isFristSession = true;

    public boolean isFristSession() {
        return isFristSession;
    }

    public void setFristSession(boolean isFristSession) {
        this.isFristSession = isFristSession;
    }

    public UserInfoBean getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        mUserInfo = userInfo;
    }

    // 首次是否可以打开首页
    private boolean isOpenHomeActivity = false;

    public boolean isOpenHomeActivity() {
        return isOpenHomeActivity;
    }

    public void setOpenHomeActivity(boolean isOpenHomeActivity) {
        this.isOpenHomeActivity = isOpenHomeActivity;
    }

    public boolean isOnlineCustomerNormal() {
        return false;
    }

    public void setOnlineCustomerNormal(boolean isOnlineCustomerNormal) {

    }

    public AppBean getAppBean() {
        return appBean;
    }

    public void setAppBean(AppBean appBean) {
        this.appBean = appBean;
    }

    /**
     * 获得当前App的版本名称
     */
    public String getVersionName() {
        // Returns the empty string instead of throwing when the package lookup fails.
        String versionName;
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return versionName;
    }

    /**
     *
     * @return 获取手机分辨率
     */
    public String getMobileView() {
        // Reports width*height, for example "1080*1920" for a display 1080 wide and 1920 high;
        // this is the reverse of the order onCreate stores through setPhoneResolution.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        String width = String.valueOf(dm.widthPixels);
        String height = String.valueOf(dm.heightPixels);
        return width + "*" + height;
    }

    /**
     * 手机操作系统类型
     */
    public String getMobileType() {
        // Returns the OS release string; the device model comes from getMobileSystem.
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 手机型号
     */
    public String getMobileSystem() {
        return android.os.Build.MODEL;
    }

    /**
     * 手机唯一标识
     */
    public String getEquipmentNo() {
        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Returns null instead of propagating the SecurityException raised when the app lacks
            // permission to read the device ID.
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public CacheCustomerServiceInfo getCacheCustomerServiceBean() {
        return CacheCustomerServiceBean;
    }

    public void setCacheCustomerServiceBean(
            CacheCustomerServiceInfo cacheCustomerServiceBean) {
        CacheCustomerServiceBean = cacheCustomerServiceBean;
    }

    public String[] getSpeedTestUrl() {
        return speedTestUrl;
    }

    public void setSpeedTestUrl(String[] speedTestUrl) {
        this.speedTestUrl = speedTestUrl;
    }

    private String speedTestUrl[];

    /**
     * The getter returns this same list object, so callers add and remove entries in place.
     */
    private List<String> mCancelList = new ArrayList<String>();

    public List<String> getCancelList() {
        return mCancelList;
    }

    public synchronized void setPhoneResolution(String phoneResolution) {
        mPhoneResolution = phoneResolution;
    }

    public String getPhoneResolution() {
        return mPhoneResolution;
    }

    public HomeInfoBean getHomeInfoBean() {
        return homeInfoBean;
    }

    public void setHomeInfoBean(HomeInfoBean homeInfoBean) {
        this.homeInfoBean = homeInfoBean;
    }

    public HomeUserInfoBean getHomeUserInfoBean() {
        return homeUserInfoBean;
    }

    public void setHomeUserInfoBean(HomeUserInfoBean homeUserInfoBean) {
        this.homeUserInfoBean = homeUserInfoBean;
    }

    public HomeAdvertisementBean getHomeAdvertisementBean() {
        return homeAdvertisementBean;
    }

    public void setHomeAdvertisementBean(
            HomeAdvertisementBean homeAdvertisementBean) {
        this.homeAdvertisementBean = homeAdvertisementBean;
    }

    /**
     * Holds strong references to registered Activities; each one stays referenced until
     * deleteActivity or exit removes it.
     */
    private ArrayList<Activity> activities = new ArrayList<>();

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activities.add(activity);

    }

    /**
     * 从容器中删除Activity
     */
    public void deleteActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        // Finishes every registered Activity, then clears the list, so a later exit() does nothing
        // until new Activities are added.
        for (Activity activity : activities) {
            LogUtils.LOGE(TAG, activities.toString());
            activity.finish();
        }
        activities.clear();
    }


}
