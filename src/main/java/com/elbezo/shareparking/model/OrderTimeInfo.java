/*
 * Pairs a title with a value string, and both are given to the only constructor.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class OrderTimeInfo implements Serializable {
    public String title;
    public String value;

    public OrderTimeInfo(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
