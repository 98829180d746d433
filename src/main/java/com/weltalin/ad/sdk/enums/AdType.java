/*
 * Lists the ad formats, each pairing a Chinese label (id) with a key string (name) that
 * getEnumByName maps back to the constant.
 */
package com.weltalin.ad.sdk.enums;

public enum AdType {

    SPLASH("开屏", "splash"),
    INTERSTITIAL("插屏", "interstitial"),
    REWARDED("激励", "rewarded"),
    FULLSCREEN("全屏", "fullScreen"),
    FEED("信息流", "feed"),
    BANNER("横幅", "banner");

    /**
     * 枚举名字
     */
    private String id;
    private String name;

    AdType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Comparison is exact and case-sensitive, so "fullScreen" matches FULLSCREEN but "fullscreen"
     * gives null, as does any unknown name.
     */
    public static AdType getEnumByName(String name) {
        for (AdType adEventEnum : values()) {
            if (adEventEnum.getName().equals(name)) {
                return adEventEnum;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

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
