/*
 * Bundles the basic device and app parameters that the app needs when it opens a web page: system,
 * model, view size, channel, device number, version and app id.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * 功能：APP打开网页需要的基本参数
 */
public class AppBean implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after a recompile, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -2624311557068790731L;
    /** 手机系统*/
    public String mobileSystem;
    /** 手机机型*/
    public String mobileType;
    /** 视图大小*/
    public String mobileView;
    /** 渠道*/
    public String channel;
    /** 设备号*/
    public String equipmentNo;
    /** app版本号*/
    public String appVersion;
    /** AppID*/
    public String appId;

}
