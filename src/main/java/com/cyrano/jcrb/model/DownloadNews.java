/*
 * A downloaded newspaper issue's id, name and cover image, plus an edit-mode flag that starts
 * false on every new object.
 */
package com.cyrano.jcrb.model;

/**
 * A downloaded newspaper issue as stored in download_info_news, plus the shelf's edit-mode flag.
 */
public class DownloadNews {

	private String item_id;
	/**
	 * Of the three download classes, only this one keeps an item_name; the magazine and novel
	 * classes carry a userid instead.
	 */
	private String item_name;
	private String image;
	private boolean isInEditMode;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isInEditMode() {
		return isInEditMode;
	}

	public void setInEditMode(boolean isInEditMode) {
		this.isInEditMode = isInEditMode;
	}

}
