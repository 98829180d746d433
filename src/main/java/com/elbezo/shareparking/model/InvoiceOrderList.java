/*
 * One page of orders with a totalAmount field; each order carries a checked flag and transient
 * header fields, headerId and dateYM, that Java serialization skips.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class InvoiceOrderList extends BaseListResult {

    public long totalAmount;
    public List<Order> list;

    public static class Order implements Serializable {
        public long amount;
        public long createdDate;
        public boolean checked;

        public String parkName;
        public String tradeNo;
        public String spaceCode;
        public long transactionId;

        // 给列表加头用
        public transient long headerId;
        public transient String dateYM;
    }

}
