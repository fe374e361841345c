package com.cyrano.jcrb.util;

import com.cyrano.jcrb.net.Downloader;

import java.io.File;

/**
 * Shared state of the whole app.
 */
public class Constants {
	// 当前模块 0:首页 1:杂志 2:报纸 3:听书 4:图书
	public static int currentApp = 0;
	public static int SHELF_STATE = 0;
	// 图片缓存目录
	public static File file = new File("/mnt/sdcard/zgzyyb/cache_img/");

	// 当前下载
	public static Downloader downloader = null;
	// 下载状态 1:空闲 2:下载中 3:暂停
	public static int DOWNLOAD_STATE = 1;
	public static String CURRENTDOWNLOADURL = "";
	// 播放模式 0:列表循环 1:单曲循环 2:随机播放
	public static int PLAY_MODE = 0;

	// 阅读背景,传给页面的 changeTheme(N)
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_3 = 3;
	public static final int STYLE_4 = 4;
	// 字体大小,传给页面的 changeFontSize(N)
	public static final int FONT_1 = 1;
	public static final int FONT_2 = 2;
	public static final int FONT_3 = 3;
	public static int STYLE = STYLE_1;
	public static int FONT = FONT_2;
}
