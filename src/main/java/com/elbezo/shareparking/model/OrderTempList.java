/*
 * A page of temporary-parking orders: BaseListResult plus OrderTempInfo entries.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class OrderTempList extends BaseListResult {
    public List<OrderTempInfo> list;
}
