/*
 * Catalogs the SDK's result codes, 200 for success and 440 to 482 for failures, each with a
 * message. getEnumById resolves a code, isDataInvalid tests one against success, and the two rsp
 * overloads wrap a constant's code and message, optionally with extra detail, into an AdError for
 * a given platform and ad type.
 */
package com.weltalin.ad.sdk.enums;

import com.weltalin.ad.sdk.core.rsp.AdError;
import com.weltalin.ad.sdk.util.GsonUtils;

import java.util.LinkedHashMap;

public enum ErrorEnum {

    ERR_SUCCESS(200, "SUCCESS"),
    ERR_CONN(440, "客户端网络没有打开，请检查"),
    ERR_CONN_TIME_OUT(441, "请求超时"),
    ERR_SOCKET_TIME_OUT(442, "响应超时"),
    ERR_JSON_SYNTAX(443, "数据格式非json"),
    ERR_NET_OTHER(444, "其它类型网络异常"),
    ERR_INIT_DY_SDK(450, "获取数据失败，请稍后再试"),
    ERR_INIT_INVALID_ARG(451, "AppId或AppKey无效"),
    ERR_INIT_THIRD_SDK(452, "联盟SDK初始化失败"),
    ERR_REMOTE_NO_POS_AD_CONFIGS(453, "本地及远端均无广告位配置数据"),
    ERR_NO_AD(454, "暂无可用的广告，请重新请求"),
    ERR_VIDEO_PLAY(455, "播放异常，请重新请求"),
    ERR_RENDER(456, "渲染失败，请重新请求"),
    ERR_LOAD_FAILD(457, "加载失败"),
    ERR_LOAD(458, "加载异常"),
    ERR_SHOW_FAILD(459, "展示失败"),
    ERR_SHOW(460, "展示异常"),
    ERR_NOT_READY(461, "未准备就绪，还不能展示"),
    ERR_AD_INVALID(462, "该广告已失效，请重新请求"),
    ERR_SHOW_SPLASH(463, "请初始化含有adContainer的构造器来展示；不含adContainer的构造器仅用于预加载，不能用于展示"),
    ERR_SHOW_SPLASH_NEED_DELAY(464, "请在initSDK的success之后或延时合适的时间直到success后再load开屏广告"),

    ERR_FAILD(480, "FAILD"),
    ERR_CONTEXT_NOT_MATCH_ACTIVITY(481, "context必须为activity类型"),
    ERR_NOT_INIT_AD_LOADER(482, "请先初始化广告加载器"),
    ;

    private int id;
    private String name;

    ErrorEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Linear scan over all constants; a code not listed, such as 470, returns null.
     */
    public static ErrorEnum getEnumById(int id) {
        for (ErrorEnum adEventEnum : values()) {
            if (adEventEnum.getId() == id) {
                return adEventEnum;
            }
        }
        return null;
    }

    /**
     * 是否数据不可用
     */
    public static boolean isDataInvalid(int code) {
        // Anything other than 200 counts as invalid, including codes that no constant defines.
        return code != ErrorEnum.ERR_SUCCESS.getId();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AdError rsp(AdPlatformEnum platFormEnum, AdType adTypeEnum){
        return AdError.build(platFormEnum, adTypeEnum, id, name);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The parameter names do not restrict use, since any platform and type pass straight through.
     * For example, ERR_LOAD with a map gives code 458 and a message made of 加载异常, a full-width
     * colon, then the map serialized by GsonUtils.
     */
    public AdError rsp(AdPlatformEnum dyplatform, AdType splash, LinkedHashMap<String, Object> errMap) {
        String errStr = GsonUtils.gsonString(errMap);
        return AdError.build(dyplatform, splash, id, name + "：" + errStr);
    }
}
