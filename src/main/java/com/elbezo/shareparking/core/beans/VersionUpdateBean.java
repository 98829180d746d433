/*
 * Describes an installable new version: name, url, version and date, a force flag that defaults to
 * a reminder, and a session id and key that both start empty.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * 功能：新版本安装宝体类
 */
public class VersionUpdateBean implements Serializable {

	private static final long serialVersionUID = -5504933869526096517L;
	public String name;
	public String url;
	public String version;
	public String date;
	/** false:更新提醒， true:强制更新*/
	public boolean isForce = false;
	/** sessionId*/
	public String sessionId = "";
	/** connectSessionKey*/
	public String sessionKey = "";

}
