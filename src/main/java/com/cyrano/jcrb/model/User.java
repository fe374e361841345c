/*
 * Four strings taken from a registration answer. login_time is kept as text and not parsed into a
 * date.
 */
package com.cyrano.jcrb.model;

/**
 * The account returned by a registration.
 */
public class User {

	private String user_id;
	private String login_time;
	private String user_name;
	private String email;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLogin_time() {
		return login_time;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
