/*
 * Serializable holder for a token response: access and refresh tokens, openid, scope, expiry, and
 * an error code with its message.
 */
package com.elbezo.shareparking.utils.openPlatform;

import java.io.Serializable;

public class WXGetToken implements Serializable {
	private static final long serialVersionUID = 8189561946168563463L;
	public int errorcode;
	public String errmsg;
	public String access_token;
	public String refresh_token;
	public String openid;
	public String scope;
	// 表示access_token的剩余时间
	public String expires_in;
}
