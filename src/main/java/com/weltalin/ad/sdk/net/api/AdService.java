/*
 * Static entry points that fetch or report ad data through the shared MainApiClient proxy and hand
 * each Flowable to RxHelper. Configuration fetches pass their results on to the caller's listener,
 * and action reports ignore the reply. Behavior tracking keeps a per-sign daily stamp in SPUtils,
 * so each behavior is sent at most once per day once a response has come back.
 */
package com.weltalin.ad.sdk.net.api;

import android.text.TextUtils;

import com.weltalin.ad.sdk.application.XCAdSDKApp;
import com.weltalin.ad.sdk.rx.RxHelper;
import com.weltalin.ad.sdk.subscriber.ErrorListener;
import com.weltalin.ad.sdk.method.BaseMethod;
import com.weltalin.ad.sdk.net.ApiResponse;
import com.weltalin.ad.sdk.net.MainApiClient;
import com.weltalin.ad.sdk.util.GsonUtils;
import com.weltalin.ad.sdk.util.Log;
import com.weltalin.ad.sdk.util.SPUtils;

import app.ad.report.AdEventReport;
import app.ad.report.BehaviorEvent;

import app.ad.config.AdPlaceConfig;
import app.ad.config.ResultFlag;
import app.ad.config.MediaConfig;
import app.ad.config.TimedData;

public class AdService {

    /**
     * Logs the requested id, then passes both success and error from the place request unchanged
     * to the caller's listener.
     */
    public static void fetchPlaceConfig(long id, ErrorListener<ApiResponse<AdPlaceConfig>> listener) {
        Log.dp(String.format("正在请求更新广告位策略：%s", id));
        RxHelper.subscribe(MainApiClient.getApi().getAdPlace(id), new ErrorListener<ApiResponse<AdPlaceConfig>>() {
            @Override
            public void onNext(ApiResponse<AdPlaceConfig> adPlaceConfigApiResponse) {
                listener.onNext(adPlaceConfigApiResponse);
            }

            @Override
            public void onError(ApiResponse<ApiResponse<AdPlaceConfig>> adPlaceConfigApiResponse) {
                listener.onError(adPlaceConfigApiResponse);
            }
        });
    }

    public static void reportAction(AdEventReport request) {
        // A null report, or one without a positive ad source id, is dropped and no request is
        // made.
        if(request!=null && request.getAdSourceId()>0){
            RxHelper.subscribe(MainApiClient.getApi().callAdPlace(request), new ErrorListener<ApiResponse<ResultFlag>>() {
                @Override
                public void onNext(ApiResponse<ResultFlag> adPlaceConfigApiResponse) {

                }

                @Override
                public void onError(ApiResponse adPlaceConfigApiResponse) {

                }
            });
        }
    }

    /**
     * Sends a behavior event at most once per day for each behavior sign. Example: if the stored
     * TimedData for the sign holds today's value from BaseMethod.getCurrentDay(), the call returns
     * early; if it holds yesterday's, the event is sent and the stamp is overwritten when a reply
     * arrives.
     */
    public static void trackDailyBehavior(BehaviorEvent request) {

        try {
            String stringCache = (String) SPUtils.get(XCAdSDKApp.getInstance(), request.getBehaviorSign(), null);
            if (!TextUtils.isEmpty(stringCache)) {
                TimedData cache = GsonUtils.getGson().fromJson(stringCache, TimedData.class);
                if (cache != null && BaseMethod.getCurrentDay().equals(cache.getTime())) {
                    return;
                }
            }

        }catch (Exception ex){
            // A missing or malformed cache entry is only logged; control falls through and the
            // event is sent.
            ex.printStackTrace();;
        }

        RxHelper.subscribe(MainApiClient.getApi().trackUserBehavior(request), new ErrorListener<ApiResponse<ResultFlag>>() {
            @Override
            public void onNext(ApiResponse<ResultFlag> adPlaceConfigApiResponse) {
                // The stamp is written only when a response is emitted, whatever its code. A
                // failed request therefore leaves the old stamp, and the next call tries again.
                TimedData cache = new TimedData(BaseMethod.getCurrentDay());
                SPUtils.put(XCAdSDKApp.getInstance(), request.getBehaviorSign(), GsonUtils.gsonString(cache));
            }

            @Override
            public void onError(ApiResponse adPlaceConfigApiResponse) {

            }
        });
    }

    /**
     * Same relay as fetchPlaceConfig, for the media configuration.
     */
    public static void fetchMediaConfig(long id, ErrorListener<ApiResponse<MediaConfig>> listener) {
        Log.dp(String.format("正在获取媒体配置信息：%s", id));
        RxHelper.subscribe(MainApiClient.getApi().getMedia(id), new ErrorListener<ApiResponse<MediaConfig>>() {
            @Override
            public void onNext(ApiResponse<MediaConfig> adPlaceConfigApiResponse) {
                listener.onNext(adPlaceConfigApiResponse);
            }

            @Override
            public void onError(ApiResponse adPlaceConfigApiResponse) {
                listener.onError(adPlaceConfigApiResponse);
            }
        });
    }

}
