package com.weltalin.ad.sdk.net.api;

import com.weltalin.ad.sdk.net.payloads.AuditResultWithResources;
import com.weltalin.ad.sdk.net.payloads.AuditResultWithState;
import com.weltalin.ad.sdk.net.payloads.CheckRequestBody;
import com.weltalin.ad.sdk.net.payloads.MetaRequestBody;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 定义素材审核接口
 */
public interface AuditApi {

    // 进行素材元数据的提交
    @POST("ad/{id}")
    Flowable<AuditResultWithState> submitAdMeta(@Path("id") long id, @Body MetaRequestBody body);

    // 进行素材的上传
    @POST("resource/{id}")
    Flowable<AuditResultWithState> uploadResource(@Path("id") long id, @Body RequestBody body);

    // 进行素材审核结果的刷新
    @PATCH("resource/{id}")
    Flowable<AuditResultWithState> refreshAudit(@Path("id") long id);

    // 查询当前是否允许上传指定类型的素材
    @POST("check")
    Flowable<AuditResultWithResources> checkResources(@Body CheckRequestBody body);

}
