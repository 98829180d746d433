/*
 * Carries an Alipay order string with its signature and sign type, all three set together by the
 * single constructor.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class AlipayInfo implements Serializable{

    public String orderInfo;

    public String sign;

    public String sign_type;

    public AlipayInfo(String orderInfo, String sign, String sign_type){
        this.orderInfo = orderInfo;
        this.sign = sign;
        this.sign_type = sign_type;
    }
}
