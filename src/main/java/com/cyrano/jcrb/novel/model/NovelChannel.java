/*
 * Pairs a class_id with a class_name; both fields are package-private and have no accessors.
 */
package com.cyrano.jcrb.novel.model;

public class NovelChannel {
	String class_id;
	String class_name;
	
	public NovelChannel() {
		super();
	}

	public NovelChannel(String class_id, String class_name) {
		super();
		this.class_id = class_id;
		this.class_name = class_name;
	}


}
