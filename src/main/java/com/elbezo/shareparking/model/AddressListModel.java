/*
 * One page of address records, with paging counts inherited from BaseListResult.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class AddressListModel extends BaseListResult {

    public List<AddressInfo> list;

}
