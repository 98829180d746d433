/*
 * Generic Retrofit endpoints: a streamed download of an absolute URL, plus two GETs and two POSTs
 * that return untyped bodies, wrapped either in ApiResponse or in RawResponse.
 */
package com.weltalin.ad.sdk.net.api;

import com.weltalin.ad.sdk.net.RawResponse;
import com.weltalin.ad.sdk.net.ApiResponse;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 通用的函数
 */

public interface GenericApi {

    @GET
    @Streaming
    // 下载为流文可以节约内存，然后 通过 ResponseBody.byteStream() 获取输入流
    Flowable<ResponseBody> downloadUrl(@Url String url);

    @GET("")
    Flowable<ApiResponse<Object>> getByParam(@Query("param") String param);

    @GET("/{param}")
    Flowable<ApiResponse<Object>> getByPath(@Path("param") String param);

    @POST("")
    Flowable<ApiResponse<Object>> postForEnvelope(@Body Object param);

    @POST("")
    Flowable<RawResponse<Object>> postForResult(@Body Object param);

}
