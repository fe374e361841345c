/*
 * Fetches JSON from the server on a background thread. It acts only when a key is given, some
 * network reports CONNECTED and responseType is 0. If the reply has "result" and no "error_msg",
 * the reply text is stored in CacheService under the key, then sent to the Handler in a Bundle
 * under "resultStr". Any exception in the fetch, cache write or send is logged and swallowed, so
 * on failure the handler simply receives no message.
 */
package com.cyrano.jcrb.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyrano.jcrb.db.CacheService;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class MagazineCacheThread extends Thread {
	private String url;// 请求链接
	private List<NameValuePair> params;// 请求参数参数表
	private int requestType = 0;//请求类型
	private int responseType = 0;//返回数据类型
	private CallBackInterface callBack;// 回调函数
	private JSONObject jsonObject;
	private Context context;
	private Handler handler;
	private String key;
	
	public MagazineCacheThread(Context context,String url, List<NameValuePair> params, int requestType, int responseType, String key,
			CallBackInterface callBack, Handler handler){
		super();
		this.url = url;
		this.params = params;
		this.requestType = requestType;
		this.responseType = responseType;
		this.key = key;
		this.context = context;
		this.callBack = callBack;
		this.handler = handler;
	}
	
	public void run(){
		try {
			// All three checks must pass; with a null key there is nothing to cache under, and any
			// responseType other than 0 skips the request entirely.
			if (key != null && isNetworkAvailable(context) && responseType == 0) {
					jsonObject = HttpConManager.getInstance().getJSONObjectData(url, requestType, params);
					if (!jsonObject.has("error_msg")
							&& jsonObject.has("result")) {
						CacheService cacheService = CacheService.getInstance(context
									.getApplicationContext());
						// The cache write comes before the message, so the cache is already
						// updated even if sending to the handler then fails.
						cacheService.cache(key, jsonObject.toString());
						Message msg= new Message();
						Bundle bundle = new Bundle();
						bundle.putString("resultStr", jsonObject.toString());
						msg.setData(bundle);
						handler.sendMessage(msg);
						Log.v("WEBREAD", "更新缓存");
					}
				}
		} catch (Exception e) {
			Log.v("WEBREAD", "缓存存储异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否有已连接的网络

	 */

	public boolean isNetworkAvailable(Context context) {

		// Returns true at the first network from getAllNetworkInfo whose state is CONNECTED;
		// returns false if the service or the array is null, or if none is connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {

			NetworkInfo[] info = cm.getAllNetworkInfo();

			if (info != null) {

				for (int i = 0; i < info.length; i++) {

					if (info[i].getState() == NetworkInfo.State.CONNECTED) {

						return true;

					}

				}

			}

		}

		return false;

	}
}
