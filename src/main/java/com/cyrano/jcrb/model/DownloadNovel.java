/*
 * A downloaded novel's id, cover image and user, plus an edit-mode flag that starts false.
 */
package com.cyrano.jcrb.model;

/**
 * A downloaded novel as stored in download_info_novel, plus the shelf's edit-mode flag.
 */
public class DownloadNovel {

	private String item_id;
	private String image;
	private String userid;
	private boolean isInEditMode;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * userid is write-only here, because the class has no getter for it.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isInEditMode() {
		return isInEditMode;
	}

	public void setInEditMode(boolean isInEditMode) {
		this.isInEditMode = isInEditMode;
	}

}
