/*
 * Serializable paged result, extending BaseListResult, that holds one entry per month. Each entry
 * has income and expense totals and its own item list. TransactionInfo keeps name, date, type and
 * amount as serialized fields, plus four transient fields that Java serialization skips.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class TransactionList extends BaseListResult implements Serializable {

    public List<MonthTransactionInfo> list;

    public static class MonthTransactionInfo implements Serializable {

        public String yearMonth;
        public long income;
        public long expend;

        public List<TransactionInfo> items;

        public static class TransactionInfo implements Serializable {
            public String name;
            public String createdDate;
            public int type;
            public int amount;

            transient public String dateYM;
            transient public long headerId;
            transient public long income;
            transient public long expend;

            /**
             * The only constructor sets just the transient fields, so name, createdDate, type and
             * amount stay at their defaults (null or 0).
             */
            public TransactionInfo(String dateYM, long headerId, long income, long expend) {
                this.dateYM = dateYM;
                this.headerId = headerId;
                this.income = income;
                this.expend = expend;
            }
        }
    }
}
