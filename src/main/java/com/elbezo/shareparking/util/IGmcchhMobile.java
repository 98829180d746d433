/*
 * Contract for obtaining a phone number, plus two usage code strings.
 */
package com.elbezo.shareparking.util;

public interface IGmcchhMobile {

	// 获取手机号方法
	public String getPhoneNumberByGmcc();
	
	// 手机号使用用途量
	public static final String ORDER = "1";
	public static final String QUIT = "2";
}
