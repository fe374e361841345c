package com.cyrano.jcrb.model;

/**
 * One recommended novel on the home page: its id and cover.
 */
public class NovelTop {

	private String item_id;
	private String cover_image;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getCover_image() {
		return cover_image;
	}

	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}

}
