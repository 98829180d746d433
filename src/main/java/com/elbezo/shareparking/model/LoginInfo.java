/*
 * Holds login state made of a private stored mobile value, a token and a noPassword flag.
 */
package com.elbezo.shareparking.model;

import com.elbezo.shareparking.utils.CryptoUtils;

import java.io.Serializable;

public class LoginInfo implements Serializable{
    /**
     * 用户登录信息记录
     */
    private String mobile;  //手机号
    public String token;

    public int noPassword;

    /**
     * Returns the stored mobile after passing it through CryptoUtils.decrypt; the raw field has no
     * other accessor.
     */
    public String getMobile() {
        return CryptoUtils.decrypt(mobile);
    }

}
