/*
 * Holds one self-help option shown on the order page, with its type, title, guide text, alert
 * text, order and audit fields. A transient checked flag records selection in the UI. The
 * constructor sets only id and title, and toString prints every field, including checked.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SelfHelpOption implements Serializable {
    /*"id": 1000008,
            "typ": 200,
            "title": "预约车位调整",
            "content": "包括停车场信息、时间调整，车辆信息、票据发票",
            "seq": 20,
            "createdBy": "系统",
            "createdDate": 1533286564000,
            "updatedBy": "系统",
            "updatedDate": 1533310442000,
            "disabled": 0,
            "deleted": 0*/

    public long id;
    /**
     * typ is an int, so the categories named in the comment must be reached by numeric codes such
     * as the 200 in the sample.
     */
    public int typ; //custody预约订单 booking临时停车订单 other其他问题
    public String title; //订单详情页,一级标题
    public String content; //订单详情页,一级引导语
    public String alert; //alert文案
    public long seq; //订单详情页,标题顺序(调序)
    public String createdBy;
    public long createdDate;
    public String updatedBy;
    public long updatedDate;
    public int disabled;
    public int deleted;


    /**
     * checked is transient, so it is not taken from JSON and is false on each deserialized option.
     */
    public transient boolean checked;

    /**
     * Any field not passed here stays 0 or null; for example, seq is 0, so ordering by seq puts
     * options built this way first.
     */
    public SelfHelpOption(long id, String title){
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return "SelfHelpOption{" +
                "id=" + id +
                ", typ=" + typ +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", alert='" + alert + '\'' +
                ", seq=" + seq +
                ", createdBy='" + createdBy + '\'' +
                ", createdDate=" + createdDate +
                ", updatedBy='" + updatedBy + '\'' +
                ", updatedDate=" + updatedDate +
                ", disabled=" + disabled +
                ", deleted=" + deleted +
                ", checked=" + checked +
                '}';
    }
}
