package com.cyrano.jcrb.util;

import com.cyrano.jcrb.model.MagazineArticle;
import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.model.YuQing;
import com.cyrano.jcrb.novel.model.Chapter;

import java.util.ArrayList;

/**
 * Lists handed from a list screen to its reader.
 */
public class GlobalBean {
	// 报纸文章列表
	public static ArrayList<NewsArticle> showList;
	// 杂志文章列表
	public static ArrayList<MagazineArticle> articleList;
	// 图书章节列表
	public static ArrayList<Chapter> chapterList;
	// 舆情列表
	public static ArrayList<YuQing> yuqingList;
}
