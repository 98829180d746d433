/*
 * Pairs an integer withdraw value with the BankCardInfo record it belongs to.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class BankCardGetModel implements Serializable {
    public int withdraw;
    public BankCardInfo bankcard;
}
