/*
 * Wraps a high-accuracy AMap location client in a lazily created singleton bound to the
 * application context. start builds the client on first use and begins updates, pause stops
 * updates but keeps the client, and destroy releases the client so the next start builds a new
 * one. Each successful fix is stored on the application object. When the city changes, the
 * previous position is saved to preferences if it lay in the main city, and the new fix is posted
 * on the EventBus default bus.
 */
package com.elbezo.shareparking.utils.map;

import android.content.Context;
import android.text.TextUtils;

import com.elbezo.shareparking.MyApplication;
import com.elbezo.shareparking.model.LocationCache;
import com.elbezo.shareparking.model.MainCityInfo;
import com.elbezo.shareparking.utils.JsonUtils;
import com.elbezo.shareparking.utils.LogUtils;
import com.elbezo.shareparking.utils.PreferenceUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.greenrobot.eventbus.EventBus;

/**
 * 包装高德的定位
 */
public class LocationHelper implements AMapLocationListener {
    public static final String LOG_TAG = "elbezo";
    private Context context;
    static LocationHelper instance;
    private AMapLocationClient client;
    private AMapLocationClientOption clientOption;
    /**
     * Stays true until the first non-null callback and decides whether a failed fix is still
     * stored.
     */
    private boolean firstFix = true;
    protected LocationHelper(Context context) {
        this.context = context;
    }
    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper(MyApplication.getAppContext());
        }
        return instance;
    }

    private boolean started = false;

    /**
     * Clearing the client lets the next start build a fresh one. A call made while there is no
     * client does nothing.
     */
    public void destroy() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
            clientOption = null;
        }
    }

    public synchronized void start() {
        // A new client is built only when none exists. The client paused by pause() is
        // restarted rather than replaced.
        if (client == null) {
            client = new AMapLocationClient(context);
            clientOption = new AMapLocationClientOption();
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Fixes from this client arrive in onLocationChanged on this object.
            client.setLocationListener(this);
            client.setLocationOption(clientOption);
        }
        if (!client.isStarted()) {
            client.startLocation();
            LogUtils.debug("startLocation==>");
        }
    }

    public void pause() {
        if (client != null) {
            client.stopLocation();
        }
    }



    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        LogUtils.debug("amapLocation==>"+amapLocation);
        if (amapLocation == null) {
            return;
        }
        if (amapLocation.getErrorCode() == 0) {
            // The previous location is read before it is overwritten. An event follows when this
            // is the first stored fix or when the new city is non-empty and differs from the old
            // one; an empty new city never counts as a change.
            AMapLocation lastPos = MyApplication.getInstance().getLocation();
            MyApplication.getInstance().setLocation(amapLocation);
            //城市发生了变化时发起通知
            if (lastPos == null || (!TextUtils.isEmpty(amapLocation.getCity()) && !amapLocation.getCity().equals(lastPos.getCity()))) {
                //上一次的位置属于主城市时才缓存
                MainCityInfo city = MyApplication.getInstance().getMainCity();
                // The old position is cached only when the main city has a non-empty shortName and
                // the old city contains it; for example, shortName "Hang" matches city "Hangzhou".
                // The cache holds the previous position, not the new one, and is written as JSON
                // under the "location" key.
                if(city!=null&&!TextUtils.isEmpty(city.shortName)&&lastPos!=null
                        &&!TextUtils.isEmpty(lastPos.getCity())&&lastPos.getCity().contains(city.shortName)) {
                    //这里再覆写一下我们存储缓存
                    LocationCache cache = new LocationCache(lastPos.getLatitude(), lastPos.getLongitude(),
                            lastPos.getCity(), lastPos.getAddress(), lastPos.getCountry(),
                            lastPos.getProvince(), lastPos.getDistrict());
                    PreferenceUtils.putString(MyApplication.getAppContext(), "location", JsonUtils.toJson(cache));
                }
                // Subscribers receive a fix only on the first fix or on a city change, not on
                // every update.
                EventBus.getDefault().post(amapLocation);
            }
        } else {
            // A fix with a non-zero error code is stored only on the first callback. After that,
            // failed fixes leave the last stored location in place.
            if (firstFix) {//第一次定位位置不准确,那么直接按照不准确的来进行
                MyApplication.getInstance().setLocation(amapLocation);
            }
        }
        // Cleared after any non-null callback, whether it succeeded or failed.
        firstFix = false;
    }
}
