/*
 * One page of shared spaces: BaseListResult plus ShareSpaceInfo entries, laid out as in the
 * sample.
 */
package com.elbezo.shareparking.model;

import java.util.List;

public class ShareSpaceList extends BaseListResult {
    /*{
        "currentPage": 0,
            "pageSize": 0,
            "total": 0,
            "totalPage": 0,
            "list": []
    },*/
    public List<ShareSpaceInfo> list;
}
