/*
 * Static helpers for time and size formatting, MD5 hashing, device and screen data, file deletion
 * and saving, login preferences, connectivity, and exiting the app. The only state is
 * currentDownload, a static field shared by the whole process through getCurrentDownload and
 * saveCurrentDownload.
 */
package com.cyrano.jcrb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cyrano.jcrb.listen.PlayerService;
import com.cyrano.jcrb.listen.model.Storytelling;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class GlobalUtil {
	// 书架上每本书占的宽度(dp)
	private static final int SHELF_ITEM_WIDTH = 100;
	// 当前下载的条目
	private static Storytelling currentDownload;

	/**
	 * 毫秒转成 mm:ss
	 */
	public static String changeDuration(int ms) {
		int seconds = ms / 1000;
		// For example, 125000 ms is 125 s, giving "02" and "05", so the result is "02:05". Padding
		// sets only a minimum width, so 100 or more minutes print three digits.
		return changeNumberLength(seconds / 60, 10) + ":" + changeNumberLength(seconds % 60, 10);
	}

	/**
	 * 按 length 的位数在 num 前补0, 如 (3,120) 得到 "003"
	 */
	public static String changeNumberLength(int num, int length) {
		String result = String.valueOf(num);
		// The target width is the number of digits in length, not length itself: (7, 10) pads to 2
		// and gives "07", while a num that is already wider is returned unchanged.
		int size = String.valueOf(length).length();
		while (result.length() < size) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * 文件大小, 如 "1.5M"
	 */
	public static String changeFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Each step divides by the unit below it: 1023 gives "1023B", and 1536 gives 1536 / 1024.0
		// = 1.5, so "1.5K".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "G";
		}
	}

	public static byte[] getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII text the digest depends
			// on that charset.
			return md.digest(str.getBytes());
		} catch (NoSuchAlgorithmException e) {
			// NoSuchAlgorithmException is checked, so it is rethrown unchecked to keep the
			// signature free of it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 设备号, 没有时为null
	 */
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 书架每层(每页)放几本书, 按屏幕宽度计算, 至少1本
	 */
	public static int getShelNum(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// For example, a 1080 px wide screen at density 3 makes 100 dp equal 300 px, so 1080 / 300
		// gives 3 books. Math.max keeps the result at least 1 on narrower screens.
		return Math.max(1, width / dip2px(context, SHELF_ITEM_WIDTH));
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
		// truncating.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 删除文件或目录(含子目录)
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// listFiles returns null on an I/O error, and the check skips the loop in that
				// case.
				if (files != null) {
					for (File f : files) {
						// Children are removed first because File.delete fails on a directory that
						// is not empty.
						deleteFile(f);
					}
				}
			}
			file.delete();
		}
	}

	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存图片到 path 目录下
	 */
	public static void saveFile(Bitmap bitmap, String path, String fileName) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// An existing file with the same name is overwritten. If mkdirs failed, this constructor
		// throws the IOException that the caller must handle.
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			// Quality 100 is the highest JPEG setting. The finally block closes the stream even
			// when compress or flush throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	public static String getCurrentUserId(Context context) {
		SharedPreferences userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Returns "0" when no user id has been stored.
		return userinfo.getString("userid", "0");
	}

	public static boolean isLogin(Context context) {
		SharedPreferences userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return userinfo.getBoolean("login_flag", false);
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when nothing is connected, which gives false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 日期 yyyy-MM-dd 拆成 {年,月,日}
	 */
	public static String[] getYearMonthDay(String date) {
		// Nothing is validated; the array holds one more part than there are dashes, so callers
		// must check its length before indexing.
		return date.split("-");
	}

	public static Storytelling getCurrentDownload() {
		return currentDownload;
	}

	public static void saveCurrentDownload(Storytelling storytelling) {
		currentDownload = storytelling;
	}

	/**
	 * 退出确认
	 */
	public static void back(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("确认退出?");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent exit = new Intent(Intent.ACTION_MAIN);
				exit.addCategory(Intent.CATEGORY_HOME);
				exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(exit);
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(activity, PlayerService.class);
				activity.stopService(serviceIntent);
				// The order matters: go to the home screen, stop the player service, clear the
				// static player, and finally end the process with System.exit, which also resets
				// every static field for the next launch.
				PlayerService.mMediaPlayer = null;
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
