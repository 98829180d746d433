/*
 * Lists the tracked ad lifecycle events, each pairing a Chinese label (id) with a key string
 * (name) that getEnumByName maps back to the constant.
 */
package com.weltalin.ad.sdk.enums;

public enum AdEventSign {

    APP_OPEN("打开APP","daily_open_app"),
    AD_REQUEST("广告请求","AD_REQUEST"),
    AD_RETURN_SUCCESS("广告返回成功","AD_RETURN_SUCCESS"),
    AD_RETURN_FAIL("广告返回失败","AD_RETURN_FAIL"),
    AD_EXPOSURE("广告曝光","AD_EXPOSURE"),
    AD_CLICK("广告点击","AD_CLICK"),
    AD_CLOSE("广告关闭","AD_CLOSE");

    /**
     * 枚举名字
     */
    private String id;
    private String name;

    AdEventSign(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Matches on the name field, case-sensitively: "daily_open_app" gives APP_OPEN, while an
     * unknown or null argument gives null.
     */
    public static AdEventSign getEnumByName(String name) {
        for (AdEventSign adEventEnum : values()) {
            if (adEventEnum.getName().equals(name)) {
                return adEventEnum;
            }
        }

        return null;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters change the shared constant, so every later lookup and getter in the process sees the
     * new value.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
