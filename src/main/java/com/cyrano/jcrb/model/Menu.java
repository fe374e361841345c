package com.cyrano.jcrb.model;

/**
 * One side-menu entry. Each front page fills only its own pair: a magazine category (id, name), a
 * newspaper date (year, month, day, resource_id), a novel class (class_id, class_name) or an audio
 * category (listen_id, listen_name). The rest stay null.
 */
public class Menu {

	private String id;
	private String name;
	private String year;
	private String month;
	private String day;
	private String resource_id;
	private String class_id;
	private String class_name;
	private String listen_id;
	private String listen_name;

	public Menu(String id, String name, String year, String month, String day,
			String resource_id, String class_id, String class_name,
			String listen_id, String listen_name) {
		this.id = id;
		this.name = name;
		this.year = year;
		this.month = month;
		this.day = day;
		this.resource_id = resource_id;
		this.class_id = class_id;
		this.class_name = class_name;
		this.listen_id = listen_id;
		this.listen_name = listen_name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getResource_id() {
		return resource_id;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getListen_id() {
		return listen_id;
	}

	public String getListen_name() {
		return listen_name;
	}

}
