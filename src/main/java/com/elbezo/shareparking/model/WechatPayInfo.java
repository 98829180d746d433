/*
 * Serializable holder for seven string fields of a payment request; the constructor fills them and
 * getPath renders them as a query string.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class WechatPayInfo implements Serializable {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String package_;
    public String noncestr;
    public String timestamp;
    public String sign;

    public WechatPayInfo(String appid, String partnerid, String prepayid, String package_,
                         String noncestr, String timestamp, String sign) {
        this.appid = appid;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.package_ = package_;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    /**
     * Produces "?appid=...&partnerid=...&...&sign=..." in fixed field order, using package_ as the
     * key name. Values are appended as they are, with no URL encoding, and a null field appears as
     * the text null.
     */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        sb.append("?appid=").append(appid)
                .append("&partnerid=").append(partnerid)
                .append("&prepayid=").append(prepayid)
                .append("&package_=").append(package_)
                .append("&noncestr=").append(noncestr)
                .append("&timestamp=").append(timestamp)
                .append("&sign=").append(sign);
        return sb.toString();
    }

}
