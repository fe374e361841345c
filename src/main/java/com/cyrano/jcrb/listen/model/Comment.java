package com.cyrano.jcrb.listen.model;

/**
 * One comment on an audio book: who wrote it, when and its text.
 */
public class Comment {

	private String user_name;
	private String dateline;
	private String content;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
