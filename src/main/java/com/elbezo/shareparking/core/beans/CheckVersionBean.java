/*
 * Carries the result of a version check: a number, a download link, the notified version, an
 * update description, the update mode and a platform. Each is stored as a string and passed
 * through a plain getter and setter.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

public class CheckVersionBean implements Serializable {

	/**
	 * Fixed so that serialized copies survive recompiles while the fields stay compatible.
	 */
	private static final long serialVersionUID = -5310890987005543518L;
	/**
	 * 数字
	 */
	private String resultNum;
	private String downloadLink;
	private String notifyVersion;
	/**
	 * 更新说明
	 */
	private String description;
	/**
	 * 1：提醒更新， 0：强制更新
	 */
	private String updateMode;
	
	
	private String platform;
	
	public String getResultNum() {
		return resultNum;
	}
	public void setResultNum(String resultNum) {
		this.resultNum = resultNum;
	}
	public String getDownloadLink() {
		return downloadLink;
	}
	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}
	public String getNotifyVersion() {
		return notifyVersion;
	}
	public void setNotifyVersion(String notifyVersion) {
		this.notifyVersion = notifyVersion;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * The mode comes back as text, so compare it with the strings "1" or "0"; it is null until
	 * set.
	 */
	public String getUpdateMode() {
		return updateMode;
	}
	public void setUpdateMode(String updateMode) {
		this.updateMode = updateMode;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	
}
