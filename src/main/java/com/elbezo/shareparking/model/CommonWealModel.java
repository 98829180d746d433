/*
 * Two plain strings, a URL and a message, with no behaviour.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 类描述: 公益捐助提交时默认展示的数据
 */
public class CommonWealModel implements Serializable {

    public String url;
    public String message;

}
