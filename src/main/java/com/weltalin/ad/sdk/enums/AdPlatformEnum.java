/*
 * Lists the supported ad platforms, each pairing a label (id) with a short key string (name) that
 * getEnumByName maps back to the platform.
 */
package com.weltalin.ad.sdk.enums;

/**
 * 广告平台枚举
 */
public enum AdPlatformEnum {

    PLATFORM_UNKNOWN("UnknownPlatform", "UnknownPlatform"),
    PLATFORM_DY("新年广告SDK", "dyplatform"),
    PLATFORM_CSJ("穿山甲", "csjplatform"),
    PLATFORM_YLH("优量汇", "qqadnet"),
    PLATFORM_KS("快手联盟", "kuaishou"),
    PLATFORM_SIGMOB("SigMob", "sigmob"),
    PLATFORM_MINTEGRAL("Mintegral", "mintegral");

    /**
     * 枚举名字
     */
    private String id;
    private String name;

    AdPlatformEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Unlike the other enums' lookups this never returns null: "kuaishou" gives PLATFORM_KS, while
     * an unmatched or null name falls back to PLATFORM_UNKNOWN.
     */
    public static AdPlatformEnum getEnumByName(String name) {
        for (AdPlatformEnum adPlatForm : values()) {
            if (adPlatForm.getName().equals(name)) {
                return adPlatForm;
            }
        }

        return PLATFORM_UNKNOWN;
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
