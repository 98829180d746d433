/*
 * Application singleton that the rest of the app reaches through static getters; instance is set
 * in onCreate, so the static accessors work only after that. It keeps a clock offset that
 * UrlHelper updates after each parsed response, the last location fix, and the chosen city, which
 * is cached in memory and stored as JSON in preferences. The getters with other names for the time
 * and the city all lead to getCurrentTime and getCityInfo.
 */
package com.elbezo.shareparking;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.weltalin.ad.sdk.application.XCAdSDK;
import com.weltalin.ad.sdk.application.XCAdSDKConfig;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.utils.PreferenceUtils;

/**
 * The application declared in the manifest, joined with the older SpsApplication (device data,
 * session and image loader). It adds the clock corrected by the server's timestamp, the last
 * location fix and the chosen city.
 */
public class MyApplication extends SpsApplication {

    /**
     * Null until onCreate runs; every static getter below returns or dereferences it.
     */
    private static MyApplication instance;

    /** Server time minus device time, taken from the timestamp of the last response. */
    private long serverTimeOffset;
    private AMapLocation location;
    private MainCityInfo cityInfo;
    private Object loginListener;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Needs onCreate to have run: before that instance is null and this call throws.
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** The object whose getCurrentTime() gives the server-corrected time. */
    public static MyApplication getTimeManager() {
        return instance;
    }

    public static MyApplication getTimeProvider() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The ad loaders read the SDK's config when they load, so it starts first.
        XCAdSDK.init(this, new XCAdSDKConfig.Builder().setAppId(AppConfig.AD_APP_ID).build(), null);
    }

    /** Called with the timestamp of each server response; a value of 0 keeps the last offset. */
    public void setServerTime(long serverTime) {
        // parseEnvelope reports 0 when the envelope has no timestamp, so such responses leave the
        // offset alone. Example: a server stamp of 1,000,600 against a device clock of 1,000,000
        // stores 600.
        if (serverTime > 0) {
            serverTimeOffset = serverTime - System.currentTimeMillis();
        }
    }

    public long getCurrentTime() {
        // Before any response the offset is 0, so this is the device clock; with an offset of 600
        // it runs 600 ms ahead of it.
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public long getCurrentTimeMillis() {
        return getCurrentTime();
    }

    public long getServerTime() {
        return getCurrentTime();
    }

    public long getTimestamp() {
        return getCurrentTime();
    }

    public AMapLocation getLocation() {
        return location;
    }

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    /** The chosen city, kept in the preferences under "mainCity" so it survives a restart. */
    public MainCityInfo getCityInfo() {
        // Loaded lazily: the preference is read once and then cached, but while the field stays
        // null (fromJson gave null), every call reads preferences again.
        if (cityInfo == null) {
            cityInfo = MainCityInfo.fromJson(PreferenceUtils.getString2(this, "mainCity"));
        }
        return cityInfo;
    }

    public void setCityInfo(MainCityInfo cityInfo) {
        this.cityInfo = cityInfo;
        // Memory and preferences change together; null is stored as an empty string, so after a
        // restart the lazy load in getCityInfo starts from that.
        PreferenceUtils.putString(this, "mainCity", cityInfo == null ? "" : MainCityInfo.toJson(cityInfo));
    }

    public MainCityInfo getMainCity() {
        return getCityInfo();
    }

    public MainCityInfo getMainCityInfo() {
        return getCityInfo();
    }

    public MainCityInfo getCurrentCity() {
        return getCityInfo();
    }

    public void setLoginListener(Object loginListener) {
        this.loginListener = loginListener;
    }
}
