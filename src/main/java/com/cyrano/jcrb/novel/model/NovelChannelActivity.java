package com.cyrano.jcrb.novel.model;

/**
 * The fields are package-private with no accessors. The no-argument constructor leaves both fields
 * null.
 */
public class NovelChannelActivity {
	String class_id;
	String class_name;
	
	public NovelChannelActivity() {
		super();
	}

	public NovelChannelActivity(String class_id, String class_name) {
		super();
		this.class_id = class_id;
		this.class_name = class_name;
	}


}
