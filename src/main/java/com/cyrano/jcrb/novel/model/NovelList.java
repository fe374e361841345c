package com.cyrano.jcrb.novel.model;

import java.util.List;

/**
 * The novels of one category, or one page of them.
 */
public class NovelList {

	private List<NovelItem> novel_list;

	public List<NovelItem> getNovel_list() {
		return novel_list;
	}

	public void setNovel_list(List<NovelItem> novel_list) {
		this.novel_list = novel_list;
	}

}
