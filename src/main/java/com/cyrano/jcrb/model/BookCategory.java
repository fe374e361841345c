package com.cyrano.jcrb.model;

/**
 * One entry of the bookshelf popup: its label, its catid, a type and the icon resource.
 */
public class BookCategory extends Category {

	public BookCategory(String name, String catid, String type, int drawable) {
		super(name, catid, type, drawable);
	}
}
