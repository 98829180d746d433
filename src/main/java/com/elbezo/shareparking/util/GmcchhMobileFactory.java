/*
 * Hands out one shared factory that builds phone number getters by type code.
 */
package com.elbezo.shareparking.util;

/**
 * 手机号获取类实例方式采用单实例产生
 */
public class GmcchhMobileFactory {

	private IGmcchhMobile gmcchhMobile;
	private static GmcchhMobileFactory instance;

	private GmcchhMobileFactory() {
	}

	public static synchronized GmcchhMobileFactory getInstance() {
		if (instance == null) {
			instance = new GmcchhMobileFactory();
		}
		return instance;
	}
	
	/**
	 * 根据类型获取手机号获取器
	 * 
	 * @param type
	 *            获取器类型，0为默认
	 */
	public IGmcchhMobile producePhoneGetter(int type) {
		// Type 0 stores a new PhoneNumberGetter. Other codes keep the previously stored getter,
		// null before any type-0 call.
		switch (type) {
		case 0:
			gmcchhMobile = new PhoneNumberGetter();
			break;
		default:
			break;
		}
		return gmcchhMobile;
	}

	/**
	 * 获取默认类型的手机号获取器
	 */
	public IGmcchhMobile producePhoneGetter() {
		return producePhoneGetter(0);
	}
}
