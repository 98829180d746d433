/*
 * One page of EtcInfo plate records plus a list-level disabled flag.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class EtcList extends BaseListResult {


    public List<EtcInfo> list;

    // 若disable=1表示该车牌本日前已选择过该停车场, 其余全为禁用
    public int disabled;
}
