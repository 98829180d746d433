/*
 * Validates typed ID numbers, names, phone numbers and addresses, and returns BLANK, INVALID or
 * CORRECT from each check after trimming. Unlike the loose mobile checks, the mobile and phone
 * checks here match a number-prefix pattern. handlerInvalidateResponse maps the result to a toast.
 * Null input throws at trim().
 */
package com.elbezo.shareparking.util;

import android.content.Context;

public class InvalidateUtils {
	private InvalidateUtils() {
	}

	// 判断基本正则条件
	private static boolean isContainPunctuation(String str) {
		if (str.matches(".*[\\p{Punct}]+.*")) {
			return true;
		}
		return false;
	}

	private static boolean isContainDigital(String str) {
		if (str.matches(".*[0-9]+.*")) {
			return true;
		}
		return false;
	}

	private static boolean isContainLetter(String str) {
		if (str.matches(".*[a-zA-Z]+.*")) {
			return true;
		}
		return false;
	}

	/**
	 * 用于输入框不允许弹出Toast的部分校验
	 */
	public final static int INVALID = 1;// 无效
	public final static int BLANK = 0;// 空白
	public final static int CORRECT = 2;// 有效

	/**
	 * 身份证号判定
	 * 
	 * @param idCardNumber
	 */
	public static int idCardInva(String idCardNumber) {
		// java正则表达式验证身份证号码的方法
		String id = idCardNumber.trim();
		// Seventeen digits plus a final X or digit is CORRECT; any other non-empty value is
		// INVALID.
		if (id.length() == 0) {
			return BLANK;
		} else if (id.matches("[0-9]{17}[x|X|0-9]{1}")) {
			return CORRECT;
		} else {
			return INVALID;
		}
	}

	/**
	 * 姓名判定
	 * 
	 * @param str
	 */
	public static int nameInva(String str) {
		String temp = str.trim();
		int length = temp.length();
		// Two to ten characters are required, with no ASCII digits or punctuation.
		if (length == 0) {
			return BLANK;
		} else if (length < 2 || length > 10) {
			return INVALID;
		} else if (isContainPunctuation(temp) || isContainDigital(temp)) {
			return INVALID;
		} else {
			return CORRECT;
		}
	}

	/**
	 * 手机号码判定
	 * 
	 * @param phoneNumber
	 */
	public static int mobileTelephoneNumberInva(String phoneNumber) {
		String temp = phoneNumber.trim();
		int length = temp.length();
		// Non-empty input must be 1, then an allowed second and third digit, then eight digits:
		// "13812345678" and "14512345678" are CORRECT, while "14612345678" and "15412345678" are
		// INVALID.
		if (length == 0) {
			return BLANK;
		} else if (temp.matches("1((3\\d)|(4[57])|(5[012356789])|(7\\d)|(8\\d)|(9\\d))\\d{8}")) {
			return CORRECT;
		} else {
			return INVALID;
		}
	}

	/**
	 * 联系地址判定
	 * 
	 * @param address
	 */
	public static int addressInva(String address) {
		String temp = address.trim();
		int length = temp.length();
		if (length == 0) {
			return BLANK;
		}
		// Five to 100 characters that are not all digits are accepted.
		if (length < 5 || length > 100) {
			// 限制联系地址的长度，避免输入错误，太长或太短的地址
			return INVALID;
		} else if (temp.matches("[0-9]+")) {
			// 联系地址不能是全数字
			return INVALID;
		} else {
			return CORRECT;
		}
	}

	/**
	 * 手机号码判定（按号段）
	 * 
	 * @param number
	 */
	public static int telephoneNumberInva(String number) {
		String temp = number.trim();
		int length = temp.length();
		// Uses the same pattern as mobileTelephoneNumberInva, so both methods accept exactly the
		// same numbers.
		if (length == 0) {
			return BLANK;
		} else if ((temp.matches("1((3\\d)|(4[57])|(5[012356789])|(7\\d)|(8\\d)|(9\\d))\\d{8}"))) {
				return CORRECT;
		} else {
			return INVALID;
		}
	}

	/**
	 * 固定电话（含"-"）或手机
	 * 
	 * @param number
	 */
	public static int phoneNumberInva(String number) {
		String temp = number.trim();
		int length = temp.length();
		if (length == 0) {
			return BLANK;
		} else if (temp.contains("-") || temp.matches("1((3\\d)|(4[57])|(5[012356789])|(7\\d)|(8\\d)|(9\\d))\\d{8}")) {
			// A pattern match cannot contain letters, so this letter test only matters for dashed
			// numbers such as "020-12345678".
			if (isContainLetter(temp)) {
				return INVALID;
			} else {
				return CORRECT;
			}
		} else {
			return INVALID;
		}
	}

	/**
	 * 电话的验证
	 * 
	 * @param number
	 */
	public static int telephoneInva(String number) {
		String temp = number.trim();
		int length = temp.length();
		if (length == 0) {
			return BLANK;
		} else if (temp.startsWith("1") && length == 11) {
			// Here any 11-character value starting with 1 and having no letters passes, so
			// "14612345678" is CORRECT although telephoneNumberInva rejects it.
			if (isContainLetter(temp)) {
				return INVALID;
			} else {
				return CORRECT;
			}
		} else {
			return INVALID;
		}
	}

	/**
	 * 处理异常信息的回复
	 * 
	 * @param result
	 *            返回的结果
	 * @param messages
	 *            对应的提示信息
	 */
	public static boolean handlerInvalidateResponse(final Context context,
			int result, String[] messages) {
		// Returns true after showing messages[0] for BLANK or messages[1] for INVALID. Any other
		// code returns false and shows nothing.
		boolean have = true;
		switch (result) {
		default:
			have = false;
			break;
		case BLANK:
			ToastUtil.showToastOfShort(messages[0]);
			break;
		case INVALID:
			ToastUtil.showToastOfShort(messages[1]);
			break;
		}
		return have;
	}
}
