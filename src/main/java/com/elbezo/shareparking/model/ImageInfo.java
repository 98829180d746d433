/*
 * Wraps one image URL, set through the constructor.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

// 图片实体
public class ImageInfo implements Serializable{

	public String url;

	public ImageInfo(String url) {
		this.url = url;
	}
}
