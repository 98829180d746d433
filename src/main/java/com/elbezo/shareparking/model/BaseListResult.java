/*
 * Paging counts shared by the list models in this package that extend it.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class BaseListResult implements Serializable {
    public int page;
    public int size;
    public int total;
}
