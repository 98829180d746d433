/*
 * A single-field holder for a domain string.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class DomainInfo implements Serializable {

    public String domain; // 返回域名地址


}
