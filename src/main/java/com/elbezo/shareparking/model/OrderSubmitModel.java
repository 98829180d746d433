/*
 * Result of submitting an order, giving its id and trade number, both as text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class OrderSubmitModel implements Serializable {
    public String id;
    public String tradeNo;
}
