package com.cyrano.jcrb.novel.model;

/**
 * One novel on a shelf or in search results. The shelves read cover_image, the search results read
 * image.
 */
public class NovelItem {

	private String item_id;
	private String cover_image;
	private String image;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
