/*
 * Runs the splash screen's startup chain. It first requests a launch ad for the screen's size
 * tier. If the network is up, it looks up the device's activation status and stores it as
 * "hasactivite" in the userinfo preferences, then checks for a newer app version. Network
 * callbacks post message codes to handler, and handler starts the next step, so the order is
 * activation check, version check, then either the update dialog or redirect. redirect goes to
 * AdActivity when an ad was parsed, otherwise to JcrbActivity.
 */
package com.cyrano.jcrb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.check.bean.CheckResult;
import com.cyrano.jcrb.check.bean.VersionInfo;
import com.cyrano.jcrb.model.AdResult;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页面
 * 
 */
public class WelcomeActivity extends Activity {
	/**
	 * Holds the activity so the toast inside a dialog listener gets a Context, since this there
	 * would be the listener.
	 */
	private Context mContext = this;
	Gson gson = new Gson();
	private SharedPreferences userinfo;
	/**
	 * These are the msg.what codes the callbacks send to handler: 13 starts the version check, 11
	 * compares versions, and 12 skips straight to the main UI.
	 */
	public static final int PARSE_VERSION_SUCCESS = 11; // 解析版本成功
	public static final int PARSE_VERSION_ERROR = 12; // 解析版本失败
	public static final int PARSE_ACTIVITE_FINISH = 13; // 解析活动结束

	private MagazineNetService netService;
	/**
	 * Set only when the network is available; loadMainUI measures the splash time from it.
	 */
	private long startTime;
	/**
	 * Written by the loading-page callback and read by redirect to choose between the ad page and
	 * the home page.
	 */
	private boolean hasAd = false;

	protected VersionInfo versionInfo;
	private String version_num;

	/**
	 * The handler is created on the activity's main thread, so the steps it starts, dialogs
	 * included, run there whichever thread the callbacks use.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARSE_ACTIVITE_FINISH:
				checkVersionTask();
				break;

			case PARSE_VERSION_SUCCESS:
				// The installed versionName is compared with the server value as text, so any
				// difference shows the dialog, not only a higher server version.
				if (!version_num.equals(versionInfo.getVersion_num() + "")) { // 版本不一致,显示更新版本的对话框
					showUpdateDialog();
				} else { // 版本一致,直接进入下一页面
					loadMainUI();
				}
				break;

			case PARSE_VERSION_ERROR:
				loadMainUI();
				break;

			default:
				break;
			}
		}

	};
	private List<AdResult> list_ad;

	private String ad_url;

	/**
	 * 调动主UI 界面
	 */
	private void loadMainUI() {
		// Keeps the splash up for at least 2 s: after 1500 ms it sleeps 500 ms, and after 2500 ms
		// it goes on at once. The sleep blocks the calling thread.
		long endTime = System.currentTimeMillis();
		long dTime = endTime - startTime;
		if (dTime < 2000) {
			try {
				Thread.sleep(2000 - dTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		redirect();
	}

	/**
	 * 根据屏幕分辨率返回图片规格
	 */
	public int getImgStandard() {
		// Returns a tier from 1 to 4, and both width and height must pass a threshold to move up.
		// For example, 720x1280 gives 2, 1080x1920 gives 3 because neither value exceeds
		// 1080/1920, and 1440x2560 gives 4.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int width = mDisplayMetrics.widthPixels;
		int height = mDisplayMetrics.heightPixels;
		int n = 1;
		if (width > 480 && height > 800) {
			if (width > 720 && height > 1280) {
				if (width > 1080 && height > 1920) {
					n = 4;
				} else {
					n = 3;
				}
			} else {
				n = 2;
			}
		}
		return n;
	}

	public void initLoadingPage() {
		netService.getLoadingPage(getImgStandard() + "", new CallBackInterface() {

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {

				// The list is replaced on every callback. hasAd becomes true only when the first
				// result has ad_url. A parse exception leaves hasAd unchanged.
				list_ad = new ArrayList<AdResult>();
				try {
					// An empty or non-array "result" makes getJSONArray or getJSONObject(0) throw,
					// and the catch below handles it.
					if (jsonResult != null && jsonResult.has("result")
							&& jsonResult.getJSONArray("result")
									.getJSONObject(0).has("ad_url")) {
						// Parses the "result" text into AdResult objects; redirect passes this
						// list to AdActivity, which uses only index 0.
						list_ad.addAll((List<AdResult>) gson.fromJson(
								jsonResult.getString("result"),
								new TypeToken<List<AdResult>>() {
								}.getType()));
						hasAd = true;
					} else if (jsonResult != null
							&& jsonResult.has("status_code")) {
						hasAd = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		netService = new MagazineNetService(getApplicationContext());
		userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Holds the installed versionName, or an empty string if the package lookup fails.
		version_num = getAppVersion();
		// The ad request starts before the network check, so it can complete while the activation
		// and version checks run.
		initLoadingPage();
		if (netService.isNetworkAvailable(getApplicationContext())) {
			startTime = System.currentTimeMillis();
			initData();
		} else {
			// Without network, both checks are skipped and redirect runs after 500 ms, using
			// whatever the ad request has parsed by then.
			findViewById(R.id.rootView).postDelayed(new Runnable() {
				@Override
				public void run() {
					redirect();
				}
			}, 500);
		}

	}

	/**
	 * 请求数据
	 */
	private void initData() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is the key the server uses for the activation lookup.
		String imei = telephonyManager.getDeviceId();
		netService.searchPhoneLimit(imei, new CallBackInterface() {

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {
				Message msg = Message.obtain();
				Gson gson = new Gson();
				List<CheckResult> list = new ArrayList<CheckResult>();
				if (jsonResult != null && jsonResult.has("result")) {
					try {
						list.addAll((List<CheckResult>) gson.fromJson(
								jsonResult.getString("result"),
								new TypeToken<List<CheckResult>>() {
								}.getType()));
						// A status_code of 1 stores hasactivite=true and any other value stores
						// false; if parsing throws, the stored value is left as it was.
						if (list.get(0).getStatus_code() == 1) {
							userinfo.edit()
									.putBoolean("hasactivite", true).commit();
						} else {
							userinfo.edit().putBoolean("hasactivite", false).commit();
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Sending from finally moves the chain to the version check even when
						// parsing or list.get(0) throws.
						msg.what = PARSE_ACTIVITE_FINISH;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = PARSE_ACTIVITE_FINISH;
					handler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * 检查版本更新
	 * 
	 */
	private void checkVersionTask() {
		netService.getVersion(version_num, new CallBackInterface() {

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {

				Message msg = Message.obtain(); // 获取消息
				if (jsonResult != null && jsonResult.has("result")) {
					try {
						// A null result, a parse exception or a missing "result" all give
						// PARSE_VERSION_ERROR, which goes to loadMainUI without a dialog.
						versionInfo = gson.fromJson(
								jsonResult.getString("result"),
								VersionInfo.class);
						if (versionInfo == null) {
							msg.what = PARSE_VERSION_ERROR;
						} else {
							msg.what = PARSE_VERSION_SUCCESS;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = PARSE_VERSION_ERROR;
					} finally {
						handler.sendMessage(msg); // 发送结果
					}
				} else {
					msg.what = PARSE_VERSION_ERROR;
					handler.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * 显示对话框，用于升级
	 */

	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// is_compel 0 means an optional update and 1 a forced one; any other value leaves the
		// dialog without a title.
		if (versionInfo.getIs_compel() == 0) {
			builder.setTitle("发现新版本，是否升级？");
		} else if (versionInfo.getIs_compel() == 1) {
			builder.setTitle("发现新版本，不升级将不能使用，是否升级？");
		}
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Back cannot dismiss the dialog, so the user has to choose a button.
		builder.setCancelable(false);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				builder.create().cancel();

				// 打开下载地址
				if (versionInfo.getDownload_address().trim().length() > 0) {
					Uri myBlogUri = Uri.parse(versionInfo
							.getDownload_address());
					startActivity(new Intent(Intent.ACTION_VIEW, myBlogUri));
					finish();
				} else {
					ToastUtil.showMessage(mContext, "下载apk的地址为空", Toast.LENGTH_SHORT);
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling an optional update continues to the main UI, while cancelling a
				// forced one closes the splash.
				if (versionInfo.getIs_compel() == 0) {
					loadMainUI();
				} else if (versionInfo.getIs_compel() == 1) {
					builder.create().cancel();
					finish();
				}
			}
		});

		builder.create().show();
	}

	/**
	 * get app version
	 */
	private String getAppVersion() {
		String version = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			version = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 跳转到广告页或首页
	 * */
	private void redirect() {
		// hasAd is true only if the ad response with ad_url was parsed before this point.
		if (hasAd) {
			Intent intent = new Intent();
			// The list is passed as Serializable; AdActivity reads the image URL and stay time
			// from its first element.
			intent.putExtra("ad", (Serializable) list_ad);
			intent.setClass(this, AdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// finish removes the splash from the back stack, and overridePendingTransition(0, 0)
			// suppresses the exit animation.
			finish();
			overridePendingTransition(0, 0);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, JcrbActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}

	}
}
