/*
 * A plain data holder for an audio book or episode. Server values are kept as strings, and local
 * state is kept in two ints and one long. It has no logic, so the meaning of each code number
 * lives with the code that reads it.
 */
package com.cyrano.jcrb.listen.model;

/**
 * An audio book or one of its episodes, as the server sends it (belongTo_id and belongTo_name are
 * the book), plus local download fields. read_flag 1 means playable; download_state 2 downloading,
 * 3 waiting, 4 done.
 */
public class Storytelling {

	private String id;
	private String belongTo_id;
	private String belongTo_name;
	private String name;
	private String image;
	private String url;
	private String duration;
	private String total_num;
	private String size;
	/**
	 * read_flag starts at 0 on a new object, which is not the playable value 1.
	 */
	private int read_flag;
	/**
	 * score, remark, announcer and the three count fields, like size above, have getters but no
	 * setters.
	 */
	private String score;
	private String remark;
	private String announcer;
	private String commentCount;
	private String favoriteCount;
	private String shareCount;
	private String filePath;
	/**
	 * source has a setter but no getter.
	 */
	private String source;
	/**
	 * download_state starts at 0, which is none of the states 2, 3 and 4.
	 */
	private int download_state;
	/**
	 * The field is spelled downlpadProcess while its accessors use DownloadProcess, so anything
	 * that maps fields by name sees the field's spelling.
	 */
	private long downlpadProcess;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBelongTo_id() {
		return belongTo_id;
	}

	public void setBelongTo_id(String belongTo_id) {
		this.belongTo_id = belongTo_id;
	}

	public String getBelongTo_name() {
		return belongTo_name;
	}

	public void setBelongTo_name(String belongTo_name) {
		this.belongTo_name = belongTo_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getSize() {
		return size;
	}

	public int getRead_flag() {
		return read_flag;
	}

	public String getScore() {
		return score;
	}

	public String getRemark() {
		return remark;
	}

	public String getAnnouncer() {
		return announcer;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public long getDownloadProcess() {
		return downlpadProcess;
	}

	public void setDownloadProcess(long downlpadProcess) {
		this.downlpadProcess = downlpadProcess;
	}

}
