package com.elbezo.shareparking.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 过滤非法字符输入
 */
public class InvalidCharFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
							   Spanned dest, int dstart, int dend) {
		// 删除等特殊字符，直接返回
		if ("".equals(source.toString())) {
			return null;
		}
		char[] charArray = new char[end - start];
		// 过滤非法字符
		TextUtils.getChars(source, start, end, charArray, 0);
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (isInvalidXmlChar(c)) {
				charArray[i - start] = 0x0000;
			}
		}

		String filtered = new String(charArray);
		Pattern pattern = Pattern.compile("\u0000");
		Matcher matcher = pattern.matcher(filtered);
		String ret = matcher.replaceAll("");
		if (!TextUtils.isEmpty(ret) && end > start && ret.length() == end - start
				&& source instanceof Spanned) {
			SpannableString spanned = new SpannableString(ret);
			TextUtils.copySpansFrom((Spanned) source, start, end, null, spanned,
					0);
			return spanned;
		} else {
			return ret;
		}

	}

	/**
	 * @Description 非法字符判断
	 */
	private static boolean isInvalidXmlChar(char c) {
		boolean bValid = (c == 0x0000) || (c == 0x0009) || (c == 0x000A)
				|| (c == 0x000D) || ((c >= 0x0020) && (c <= 0xD7FF))
				|| ((c >= 0xE000) && (c <= 0xFFFD))
				|| ((c >= 0x10000) && (c <= 0x10FFFF));
		return !bValid;
	}

}
