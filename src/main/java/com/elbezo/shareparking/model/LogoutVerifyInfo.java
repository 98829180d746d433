/*
 * Holds a user's cash and gift balances plus counts of released spaces and incomplete orders.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class LogoutVerifyInfo implements Serializable {

    public double cash;
    public double gift;
    public long userId;
    public int releaseSpaceCount;
    public int incompleteOrderCount;
}
