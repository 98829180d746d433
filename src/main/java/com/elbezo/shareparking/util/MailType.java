/*
 * Message categories, each holding an int that its constructor stores in the public color field.
 */
package com.elbezo.shareparking.util;

public enum MailType {
	/** 优惠资讯类 */
	优惠资讯(0xE40077),
	/** 服务关怀类 */
	服务关怀(0x62C0B4),
	/** 业务公告类 */
	业务公告(0xFDD000),
	/** 消息速递类 */
	消息速递(0x85D0),
	/** 其它未分类 */
	其它未分类(0x8FC31F);

	private MailType(int color) {
		this.color = color;
	}

	public int color;
}
