/*
 * Looks up a bank's Chinese name from its two-letter code by scanning code from the end and
 * returning bankname at the same index; for example, "GH" at index 2 gives bankname[2]. Both
 * arrays hold 24 entries and must stay aligned, and unmatched input, null included, yields "".
 */
package com.elbezo.shareparking.util;

public final class BankNameCode {
	private static String[] bankname = { "中国建设银行", "中国交通银行", "中国工商银行",
			"邮政储蓄", "招商银行", "中国农业银行", "商业银行", "中国农业发展银行", "光大银行",
			"华夏银行", "投资银行", "中信实业银行", "广东发展银行", "国家发展银行", "合作银行",
			"其它", "农业信用合作银行", "国家开发银行", "城市信用社中心社", "农村信用合作联合社",
			"民生银行", "浦东发展银行", "福建兴业银行", "深圳发展银行"

	};
	private static String[] code = { "JH", "JT", "GH", "YZ", "MB", "NY", "SY",
			"NF", "GD", "HX", "TZ", "ZX", "GF", "GA", "HZ", "QT", "NX", "GK",
			"CX", "NL", "MS", "PF", "XY", "SF" };

	public static String getName(String str) {
		String temp = "";
		for (int i = code.length - 1; i >= 0; i--) {

			if (code[i].equals(str)) {
				temp = bankname[i];
				break;
			}
		}
		return temp;
	}

}
