/*
 * One magazine category with a catid and a display name as strings, built the same way as the
 * audio Category class.
 */
package com.cyrano.jcrb.magazine.model;

/**
 * One magazine category.
 */
public class Category {

	private String catid;
	private String name;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
