/*
 * One public-opinion item with its id, title, description and class id and name, all as strings.
 * It is Serializable, so it can be written out whole, including any nested latest item.
 */
package com.cyrano.jcrb.model;

import java.io.Serializable;

/**
 * One public-opinion item. In a class list, latest holds the newest item of the class.
 */
public class YuQing implements Serializable {

	private static final long serialVersionUID = 1L;

	private String public_opinion_id;
	private String title;
	private String description;
	private String class_id;
	private String class_name;
	/**
	 * latest is another YuQing, so serializing an item also serializes its latest item and any
	 * chain below it. It stays null when not set.
	 */
	private YuQing latest;

	public String getPublic_opinion_id() {
		return public_opinion_id;
	}

	public void setPublic_opinion_id(String public_opinion_id) {
		this.public_opinion_id = public_opinion_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public YuQing getLatest() {
		return latest;
	}

	public void setLatest(YuQing latest) {
		this.latest = latest;
	}

}
