/*
 * Serializable holder for one home advertisement. id and name can only be written, while image and
 * link have getters so the page can show the picture and follow the link.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * A home-page advertisement: its picture and the page it links to.
 */
public class HomeAdvertisementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String image;
	private String link;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
