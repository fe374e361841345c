/*
 * A downloaded magazine's id, cover image and user, plus a flag used only by the interface.
 */
package com.cyrano.jcrb.model;

/**
 * A downloaded magazine as stored in download_info_magazine, plus the shelf's edit-mode flag.
 */
public class DownloadMagazine {

	private String magazineid;
	private String image;
	private String userid;
	private boolean isInEditMode;

	public String getMagazineid() {
		return magazineid;
	}

	public void setMagazineid(String magazineid) {
		this.magazineid = magazineid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * userid has a setter but no getter, so it can be stored but not read back through this class.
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
