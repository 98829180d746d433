/*
 * An error result that starts with a preset failure message, an empty code and an untyped list for
 * extra data.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;
import java.util.List;

public class ErrorBean implements Serializable {

	private static final long serialVersionUID = -1460839640212740273L;
	
	/**
	 * 加载失败,请稍候再试!
	 */
	public String message = "加载失败,请稍候再试!";
	
	public String code = "";

	public List<?> specialData;
	
}
