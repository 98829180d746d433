/*
 * Retrofit declaration of the four ad endpoints: two GET lookups of place and media configuration
 * by numeric id, and two POST reports whose bodies the Gson converter installed by MainApiClient
 * turns into JSON. Each reply arrives as one Flowable emission wrapped in ApiResponse. The paths
 * begin with a slash, so they resolve from the host root and ignore any path in the base URL.
 */
package com.weltalin.ad.sdk.net.api;

import com.weltalin.ad.sdk.net.ApiResponse;

import app.ad.report.AdEventReport;
import app.ad.report.BehaviorEvent;

import app.ad.config.AdPlaceConfig;
import app.ad.config.ResultFlag;
import app.ad.config.MediaConfig;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AdApi {

    // 根据广告位置ID获取广告位置配置信息
    @GET("/api/ssp/adPlace")
    Flowable<ApiResponse<AdPlaceConfig>> getAdPlace(@Query("adPlaceId") long id);

    // 上报举动
    @POST("/api/ssp/adPlace/call")
    Flowable<ApiResponse<ResultFlag>> callAdPlace(@Body AdEventReport request);

    // 获取当前媒体信息配置
    @GET("/api/ssp/media")
    Flowable<ApiResponse<MediaConfig>> getMedia(@Query("mediaId") long id);

    // 上报用户行为
    @POST("/api/track/userBehavior")
    Flowable<ApiResponse<ResultFlag>> trackUserBehavior(@Body BehaviorEvent request);

}
