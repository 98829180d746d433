package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ShareSpaceInfo implements Serializable {
    public long id;
    public long ownerId; //车位所有者id
    public long postId; //邀请码(暂无)
    public long parkId; //停车场id
    public String parkName; //停车场名称
    public String expireDate; //过期时间
    public int spaceType; //车位类型：0 车位主车位(业主车位) 1 租客车位
    public int userType; //用户类型：0 游客 1 租客
    /**
     * -1 means expired and 1 means still valid. 0 is not a listed value.
     */
    public int isContinue; //是否续租：-1 过期 1 未过期
    public String code; //车位编号
    public int flags;
}
