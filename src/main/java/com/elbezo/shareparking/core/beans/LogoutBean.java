/*
 * Serializable holder whose only field, desc, can be set but has no getter.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * The answer to a log-out: the server's description.
 */
public class LogoutBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String desc;

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
