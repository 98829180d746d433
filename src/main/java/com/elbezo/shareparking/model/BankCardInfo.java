/*
 * Describes one bank card through its id, icon URL, bank name and card number.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class BankCardInfo implements Serializable {

    public long id;
    public String iconUrl;
    public String bankName;
    public String cardNo;

}
