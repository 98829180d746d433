/*
 * Holds the parameters returned for a payment. These are the WeChat Pay app fields plus an Alipay
 * data string and invoice and result codes. getPath joins the WeChat fields into one query string.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class PayInfo implements Serializable {
    public String appid;
    public String noncestr;
    /**
     * The JSON key and the query key are both "package_", because "package" cannot be used as a
     * Java field name.
     */
    public String package_; //package是Java关键字，做下划线区分 ,
    public String partnerid; //微信支付商户号 ,
    public String prepayid; //预支付交易会话 ID ,
    public String sign;
    public String timestamp;
    public String alipayInfo; //保存请求支付宝接口data字段中的partnerTrxNo内容，以供异步上报/查询支付结果

    /**
     * Values are joined as they are, with no encoding, so a null field appears as the text "null";
     * for example, a null sign gives "&sign=null".
     */
    public String getPath() {
        return "?appid=" + appid
                + "&partnerid=" + partnerid
                + "&prepayid=" + prepayid
                + "&package_=" + package_
                + "&noncestr=" + noncestr
                + "&timestamp=" + timestamp
                + "&sign=" + sign
                + "&invoiceAccessible=" + invoiceAccessible;
    }

    /**
     * Although it is declared after getPath, this is an ordinary instance field and is appended
     * last in the path.
     */
    public int invoiceAccessible; //是否可开票

    public int payResult; //(微信1表示支付失败,2表示微信支付中，3支付成功满5.1元可开票)
}
