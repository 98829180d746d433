/*
 * One customer service chat message, with its type, text, time, serial number, session, request
 * mode and sender details.
 */
package com.elbezo.shareparking.core.beans;

public class CustomerServiceSessionInfoBean {
    public int type;
    public String msg_content;
    public long dateTime;
    public int serialNumber;
    public String sessionId;
    /**
     * SERVERMSG and CUSTOMERMSG are codes for the type field and are separate from the mode codes.
     */
    public static final int SERVERMSG = 1;
    public static final int CUSTOMERMSG = 2;
    //自动服务模式
    public static final int AUTOMODE = 2;
    //人工服务模式
    public static final int HANDMODE = 1;
    //请求模式
    public int mode;
    //用户手机号码
    public String phoneNumber;
    //昵称
    public String nickname;
}
