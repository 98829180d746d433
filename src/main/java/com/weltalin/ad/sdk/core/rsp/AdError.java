/*
 * Carries one ad failure report as an immutable value: platform, ad type, numeric code and
 * message, all set once through the private constructor. Callers create it with build or
 * ErrorEnum.rsp, then read it back through the getters, as a map from toMap, or as a JSONObject
 * from rspJson, which serializes a freshly built instance with GsonUtils.
 */
package com.weltalin.ad.sdk.core.rsp;

import com.weltalin.ad.sdk.enums.AdPlatformEnum;
import com.weltalin.ad.sdk.enums.AdType;
import com.weltalin.ad.sdk.util.GsonUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 返回体的具体内容(供外部解析)
 */
public class AdError implements Serializable {

    private final AdPlatformEnum platform;

    private final AdType adType; // 广告类型

    private final int code;   // 错误码

    private final String msg;

    private AdError(AdPlatformEnum platform, AdType adType, int code, String msg) {
        this.platform = platform;
        this.adType = adType;
        this.code = code;
        this.msg = msg;
    }

    public static AdError build(AdPlatformEnum platform, AdType adType, int code, String msg){
        return new AdError(platform, adType, code, msg);
    }

    /**
     * Any exception while serializing or parsing is printed and swallowed, so callers get an empty
     * JSONObject instead of an error.
     */
    public static JSONObject rspJson(AdPlatformEnum platform, AdType adType, int code, String msg){
        try {
            return new JSONObject(GsonUtils.gsonString(build(platform, adType, code, msg)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public AdType getAdType() {
        return adType;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AdPlatformEnum getPlatform() {
        return platform;
    }

    /**
     * The map keeps insertion order, and platform and adType appear as their enum constant names,
     * e.g. PLATFORM_CSJ; a null platform or adType throws NullPointerException here.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("platform", platform.toString());
        map.put("adType", adType.toString());
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }
}
