/*
 * One page of ChooseParkCouponInfo entries with inherited paging counts.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class ChooseParkCouponList extends BaseListResult {

    public List<ChooseParkCouponInfo> list;

}
