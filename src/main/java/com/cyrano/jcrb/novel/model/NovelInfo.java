/*
 * Plain holder for one novel's details and its chapter list. The counts and rank are kept as
 * strings, and nothing here parses or checks them. Fields that are never set stay null.
 */
package com.cyrano.jcrb.novel.model;

import java.util.List;

/**
 * One novel with its details and chapter list. rank is a number as text.
 */
public class NovelInfo {

	private String item_name;
	private String author;
	private String rank;
	private String click_count;
	private String share_count;
	private String favorite_count;
	private String store_id;
	private String cover_image;
	/**
	 * Stored and returned by reference, so callers share and can change the same list.
	 */
	private List<Chapter> chapter_list;

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getClick_count() {
		return click_count;
	}

	public void setClick_count(String click_count) {
		this.click_count = click_count;
	}

	public String getShare_count() {
		return share_count;
	}

	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}

	/**
	 * There is no matching setter; nothing here assigns favorite_count, so it stays null unless
	 * something writes the field directly, as Gson does.
	 */
	public String getFavorite_count() {
		return favorite_count;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getCover_image() {
		return cover_image;
	}

	public void setCover_image(String cover_image) {
		this.cover_image = cover_image;
	}

	public List<Chapter> getChapter_list() {
		return chapter_list;
	}

	public void setChapter_list(List<Chapter> chapter_list) {
		this.chapter_list = chapter_list;
	}

}
