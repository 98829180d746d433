/*
 * Pairs each operating system with a numeric id and a lowercase text.
 */
package com.weltalin.ad.sdk.enums;

/**
 * 操作系统类型，id 上报给广告服务器，name 随激励视频的附加数据传出
 */
public enum OsType {
    Android(1, "android");

    private final int id;
    /**
     * This field hides Enum.name(): getName gives "android", while name() gives "Android".
     */
    private final String name;

    OsType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
