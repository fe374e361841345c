package com.cyrano.jcrb.model;

/**
 * One entry of a tab popup: its label, its catid, a type and the icon resource.
 */
public class Category {

	private String name;
	private String catid;
	private String type;
	private int drawable;

	public Category(String name, String catid, String type, int drawable) {
		this.name = name;
		this.catid = catid;
		this.type = type;
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public String getCatid() {
		return catid;
	}

	public int getDrawable() {
		return drawable;
	}

}
