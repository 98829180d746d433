/*
 * Holds an account cancellation record: user id, mobile, creation time and status code.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class LogoutDetailInfo implements Serializable{

    /**
     * status : 1:已完成, 2:申请冷静期, 3 :申请注销
     */

    public long userId;
    public String mobile;
    public long createdDate;
    public int status;
}
