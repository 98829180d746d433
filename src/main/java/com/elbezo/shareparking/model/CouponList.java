/*
 * One page of CouponInfo records with inherited paging counts.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class CouponList extends BaseListResult {

    public List<CouponInfo> list;

}
