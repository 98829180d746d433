/*
 * Paged result of trades whose items extend BasePinnedModel; headerId and tradeYM are transient,
 * so Java serialization leaves them out.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class TransactionModel extends BaseListResult {

    public List<TransactionInfo> list;

    public static class TransactionInfo extends BasePinnedModel {

        public int type;
        public String tradeDateTime;
        public int amount;
        public int status;

        transient public long headerId;
        transient public String tradeYM;
    }

}
