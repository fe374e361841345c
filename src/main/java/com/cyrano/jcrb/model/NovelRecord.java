/*
 * Holds one novel reading-history entry as six String fields, each returned exactly as last set
 * and null until then.
 */
package com.cyrano.jcrb.model;

public class NovelRecord {
	private String item_id;//小说ID
	private String item_name;//小说名字
	private String subitem_id;//小说目录ID
	private String sub_name;//小说目录名字
	/**
	 * Kept as text with no date parsing, so its format is whatever the setter received.
	 */
	private String log_time;//时间
	private String image;//图片
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getItem_name() {
		return item_name;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	public String getSubitem_id() {
		return subitem_id;
	}
	public void setSubitem_id(String subitem_id) {
		this.subitem_id = subitem_id;
	}
	public String getSub_name() {
		return sub_name;
	}
	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}
	public String getLog_time() {
		return log_time;
	}
	public void setLog_time(String log_time) {
		this.log_time = log_time;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
