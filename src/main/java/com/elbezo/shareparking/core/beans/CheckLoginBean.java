/*
 * Serializable holder for the mobile number, token and session key of a log-in answer. It is
 * filled through its setters or by deserialization.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * What a successful log-in (or log-in check) answers: the mobile, the token and the session key.
 */
public class CheckLoginBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mobile;
	private String token;
	private String sessionKey;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
