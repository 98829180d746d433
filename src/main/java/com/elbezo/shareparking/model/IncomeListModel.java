package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class IncomeListModel extends BaseListResult {

    /**
     * "size": 10,
     * "page": 1,
     * "total": 0,
     * "list": [
     * {
     * "yearMonth": "2018-02",
     * "items": [
     * {
     * "tradeDateTime": "2018-02-15 00:00:00",
     * "amount": 1200,
     * "type": 2
     * }
     * ],
     * "monthAmount": 1200
     * }
     * ],
     * "yestIncome": 2500
     */

    public List<IncomeList> list;

    /**
     * Yesterday's income sits at the top level beside the month groups.
     */
    public int yestIncome;

    public static class IncomeList implements Serializable {
        /**
         * monthAmount : 11000
         * items : [{"amount":10000,"type":2,"tradeDateTime":"2018-01-30 00:00:00"},{"amount":1000,"type":2,"tradeDateTime":"2018-01-30 00:00:00"}]
         * yearMonth : 2018-01
         */

        public String yearMonth;
        /**
         * Month total in fen; for example, items of 10000 and 1000 give 11000.
         */
        public int monthAmount; //月总收益 单位是分

        public List<IncomeInfo> items;

    }
}
