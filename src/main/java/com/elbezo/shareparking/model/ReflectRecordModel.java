/*
 * One page of withdrawal records, each with its submit time text, status code and amount.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

/**
 * 提现记录
 */
public class ReflectRecordModel extends BaseListResult {
    public List<RecordInfo> list;

    public static class RecordInfo implements Serializable {
        public String submitDateTime;
        /**
         * The status is an int code that this class never interprets.
         */
        public int status; //提现状态 0：提现中 1：提现成功 2：提现失败
        public int amount;
    }
}
