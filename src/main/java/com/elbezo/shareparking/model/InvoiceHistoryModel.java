/*
 * One page of invoice history entries, each with status, creation time, digital flag, amount and
 * download link.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class InvoiceHistoryModel extends BaseListResult{

    public List<InvoiceHistoryInfo> list;

    /**
     * Declared as a non-static inner class, so direct construction needs an enclosing
     * InvoiceHistoryModel instance.
     */
    public class InvoiceHistoryInfo implements Serializable {

        /**
         * status : 2
         * createdDateTime : 2018-05-08 10:48:50
         * digital : 0
         * amount : 1
         * downloadLink : null
         */

        public int status;
        public String createdDateTime;
        public int digital;
        public long amount;
        public String downloadLink;

    }
}
