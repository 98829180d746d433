/*
 * One page of orders: the total matching count, page offset and size, and the OrderInfo entries.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class OrderList implements Serializable {
    public int total; //符合条件的资源总条数
    public int page; //当前分页的偏移量
    public int size; //当前分页的大小
    public List<OrderInfo> list;
}
