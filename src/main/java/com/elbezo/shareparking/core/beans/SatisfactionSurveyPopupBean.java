/*
 * Records whether the satisfaction survey popup should show, using two separate flags, hasOpen and
 * isOpen, plus the system time as text.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * 功能：是否弹出客户满意调查界面
 */
public class SatisfactionSurveyPopupBean implements Serializable{
	private static final long serialVersionUID = 9002653311336637218L;
	private boolean hasOpen;
	private String systemTime;
	private boolean isOpen;

	public boolean isHasOpen() {
		return hasOpen;
	}
	public void setHasOpen(boolean hasOpen) {
		this.hasOpen = hasOpen;
	}
	public String getSystemTime() {
		return systemTime;
	}
	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}
	/**
	 * The property open maps to the isOpen field; hasOpen is a different flag, so do not swap
	 * them.
	 */
	public boolean isOpen() {
		return isOpen;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
}
