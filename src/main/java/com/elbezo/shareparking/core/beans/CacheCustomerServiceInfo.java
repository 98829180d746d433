/*
 * Cached chat state: the last type 2 message used for multi-turn automatic replies, the next
 * serial number, the session id, the mode and the phone number.
 */
package com.elbezo.shareparking.core.beans;

/**
 * TODO:缓存客服Servet数据
 */
public class CacheCustomerServiceInfo {
    /**
     * type=2的上一条消息
     * 主要用来自动客服获取响应内容，实现多轮会话
     */
    public CustomerServiceSessionInfoBean lastSessionBean;

    /**
     * 获取下一个页面所需要的sessionserialNumber
     */
    public int serialNumber = 0;
    public String sessionID = "";
    /** 0表示自动客服，1表示人工服务*/
    public int mode = 0;
    /** 电话号码*/
    public String phoneNumber = "";
}
