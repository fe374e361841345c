/*
 * A mutable holder for one episode's playback data: its identity, its owning book, its stopped
 * position and its url. Every field is a string except read_flag and loading. It has no logic,
 * each field has its own getter and setter, and an unset string stays null. PlayRecordAdapter
 * reads belongsTo_name, name and currentTime from it.
 */
package com.cyrano.jcrb.listen.model;

/**
 * One episode in the player list or the play records. currentTime and duration are milliseconds as
 * text; state "0" marks the episode that was playing when the app closed.
 */
public class PlayRecord {

	private String id;
	/**
	 * The book fields are spelled belongsTo, while Storytelling spells them belongTo, so copying
	 * between the two classes must map the names by hand.
	 */
	private String belongsTo_id;
	private String belongsTo_name;
	private String name;
	/**
	 * currentNum is held as text like the other fields, so any numeric use has to parse it first.
	 */
	private String currentNum;
	private String currentTime;
	private String url;
	private String duration;
	private String state;
	private int read_flag;
	private boolean loading;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBelongsTo_id() {
		return belongsTo_id;
	}

	public void setBelongsTo_id(String belongsTo_id) {
		this.belongsTo_id = belongsTo_id;
	}

	public String getBelongsTo_name() {
		return belongsTo_name;
	}

	public void setBelongsTo_name(String belongsTo_name) {
		this.belongsTo_name = belongsTo_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	/**
	 * PlayRecordAdapter treats null or empty as not played and otherwise parses this value with
	 * Integer.parseInt, so it must hold a whole number.
	 */
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getRead_flag() {
		return read_flag;
	}

	public void setRead_flag(int read_flag) {
		this.read_flag = read_flag;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

}
