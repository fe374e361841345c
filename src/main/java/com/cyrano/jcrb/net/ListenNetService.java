/*
 * Wraps calls to the audio service's HTTP endpoints. Each request method fills a Param bean,
 * serializes it with Gson and passes it as the single form field param to the inner AsyncTask
 * NetTask. When a cache key is given, NetTask first looks in CacheService under URL plus request
 * JSON. On a miss, or with no key, it checks connectivity and fetches off the UI thread, storing
 * keyed responses that carry result and no error_msg. On the UI thread the caller's
 * NetCallBackInterface gets the JSON or null; a cache hit is delivered at once and
 * ListenCacheThread is then started with a Handler, so the same callback may fire a second time.
 */
package com.cyrano.jcrb.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.model.Param;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenNetService {
	/**
	 * NetTask reads this field for the cache lookup, the connectivity check and the toasts, long
	 * after the request method that created the task has returned.
	 */
	private Context context; // 上下文Context

	public ListenNetService(Context context) {
		this.context = context;
	}

	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager skips the scan and reaches the final return false.
		if (cm == null) {
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				// Returns true at the first network whose state is CONNECTED; a null array, or one
				// with no connected entry, falls through to false.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	// 首页推荐数据
	public void getTopics(NetCallBackInterface netCallBackInterface) {
		// Every request method below follows these steps: build a Param, serialize it with the
		// same Gson settings, derive a cache key from the URL plus that JSON or leave it null, and
		// post the JSON as one form field.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id("0");
		param.setRandom_code(param.getRandom_code());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.recommend.audio";
		// The key joins the URL and the request JSON, so calls that differ in any serialized field
		// get separate cache entries, while an identical call is answered from the cache first.
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		// The 1 is shouldUpdateCache, which makes NetTask start a background refresh after a cache
		// hit; every method in this class passes 1.
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 检测首页版本更新
	public void getVersion(NetCallBackInterface callBack) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String url = "http://203.0.113.10/service/service?act=get.version";
		// A null key bypasses the cache for both reading and writing, so the version check always
		// goes to the network or reports that there is none.
		String key = null;
		// The request JSON is written out literally here instead of being built from a Param.
		params.add(new BasicNameValuePair("param", "{\"platform\":\"android\",\"app_name\":\"zylisten_pad\",\"category\":\"magazine\",\"store_id\":\"0\"}"));
		new NetTask(url, params, 1, key, callBack).execute();
	}
	
	// 获得广告信息
	public void getAd(NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id("0");
		param.setRandom_code(param.getRandom_code());
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.audio.ad";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 播讲简介
	public void getIntroduce(String belongTo_id,  NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setPlatform_flag(1);
		param.setApp_name("中国中医药报a");
		param.setUser_id("18");
		param.setItem_id(belongTo_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.detail.audio";
		String key = url + gson.toJson(param);
		// Prints the full cache key to standard output on every call.
		System.out.println("key---"+key);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得音频分类
	public void getChannel(NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		// An empty string is still serialized as user_id, unlike a null field, which Gson leaves
		// out by default.
		param.setUser_id("");
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.class.audio";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得播讲人列表
	public void getArtistByCategoryId(String catid, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id("18");
		// With catid "5" the JSON carries class_id "5", and since the key ends with that JSON each
		// category is cached separately.
		param.setClass_id(catid);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.broadcaster.audio";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得播讲人对应的节目列表
	public void getStorytellingByArtistId(String artistId, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id("0");
		param.setBroadcaster_id(artistId); 
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.audio.broadcaster";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得播讲分类对应的节目列表
	public void getStorytellingByCategoryId(String catid, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id("0");
		param.setClass_id(catid);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.audio.class";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得节目列表
	public void getStorytellingCatalog(String belongTo_id, String imei, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id("0");
		param.setItem_id(belongTo_id);
		param.setUse_device_number("1");
		// The caller's imei becomes the device code and is part of the cache key, so cached
		// catalogs are kept per device as well as per item.
		param.setDevice_code(imei);
		param.setDevice_app_id("77");
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.all.sub.audio";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	/********************************** 我的音频 *************************************/
	// 获取音频评论列表
	public void getComments(String belongTo_id, String user_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(belongTo_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.comment.audio";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 添加分享
	public void addShareAudio(String belongTo_id, String user_id, String user_name, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belongTo_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=add.share.audio";
		// Unlike addCommentAudio, this write action carries a key: once a response holding result
		// is stored, a repeat call with the same user and item is answered from the cache, and
		// only then is ListenCacheThread started.
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 添加收藏
	public void addFavoriteAudio(String belongTo_id, String user_id, String user_name, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belongTo_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=add.favorite.audio";
		// Keyed like addShareAudio, so an identical repeat is answered from the cache first.
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 添加评论
	public void addCommentAudio(String belongTo_id, String user_id, String user_name, String content, String comment_rank, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belongTo_id);
		param.setComment_rank(comment_rank);
		param.setContent(content);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=add.comment.audio";
		// No key, so each comment is posted to the server and its response is never stored.
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 获得普通用户信息
	public void getUserInfo(String user_id, String user_name,
			NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setUser_name(user_name);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.user.audio.info";
		// User info is never read from or written to the cache.
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得分享列表
	public void getShareAudio(String user_id, String user_name, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setUser_name(user_name);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.audio.share";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 获得评论列表
	public void getCommentAudio(String user_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.audio.comment";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获得收藏列表
	public void getFavoriteAudio(String user_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.audio.favorite";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 取消收藏
	public void delFavoriteAudio(String user_id, String belongTo_id, String favorite_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(belongTo_id);
		param.setFavorite_id(favorite_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=delete.favorite.audio";
		// The key includes favorite_id, so deleting a different favorite of the same item misses
		// the cache and is sent.
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 获取热门搜索
	public void getRecommendSearch(String user_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setUser_id(user_id);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.comment.search.audio";
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 获取搜索结果列表
	public void getSearchAudio(String keywords, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Param param = new Param();
		// User id and name are fixed values here; only keywords varies between calls.
		param.setUser_id("18"); 
		param.setUser_name("test123");
		param.setCategory("audio");
		param.setKeywords(keywords);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=get.search.audio";
		// Search results are not cached.
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 普通用户登录
	public void userLogin(String username, String password, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Param param = new Param();

		// The password is not sent as typed: the bytes from GlobalUtil.getMD5 are Base64-encoded,
		// and because Base64.DEFAULT ends its output with a newline and wraps long output,
		// newlines are stripped before the value goes into JSON; a 16-byte input gives 24
		// characters.
		String base64Password = Base64.encodeToString(
				GlobalUtil.getMD5(password), Base64.DEFAULT).replace("\n", "");
		param.setPassword(base64Password);
		param.setUser_name(username);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://register.audiohub.example:8080/service/service?act=login.user";
		// With a null key the login response is not stored, and the password never becomes part of
		// a cache key.
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}
	
	// 普通用户注册
	public void userRegister(String username, String password, String email, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Param param = new Param();

		// Encoded exactly as in userLogin, so the same password produces the same string in both
		// requests.
		String base64Password = Base64.encodeToString(
				GlobalUtil.getMD5(password), Base64.DEFAULT).replace("\n", "");
		param.setPassword(base64Password);
		param.setUser_name(username);
		param.setEmail(email);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://register.audiohub.example:8080/service/service?act=register.user";
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 音频阅读量
	public void addAudioReadCount(String user_id, String user_name, String belong_id, String subitem_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Param param = new Param();

		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belong_id);
		param.setSubItem_id(subitem_id);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=add.audio.readcount";
		// Counting calls carry no key, so each one reaches the network instead of being answered
		// from the cache.
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 音频下载量
	public void addAudioDownload(String user_id, String user_name, String belong_id, String subitem_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Param param = new Param();
		param.setPlatform(param.getPlatform());
		param.setApp_id(param.getApp_id());
		param.setApp_name(param.getApp_name());
		param.setCategory(param.getCategory());
		param.setStore_id(param.getStore_id());

		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belong_id);
		param.setSubItem_id(subitem_id);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=add.audio.download";
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 更新最近播放
	public void updateRecentRead(String user_id, String user_name, String belong_id, String subitem_id, String played_time, String played_dateline, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Param param = new Param();

		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belong_id);
		param.setSubItem_id(subitem_id);
		param.setPlay_time(played_time);
		param.setPlayed_dateline(played_dateline);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=update.audio.recentlyread";
		// played_time and played_dateline are part of the key, so an update with new playback
		// values misses the cache and is sent; only an exact repeat is answered from the cache
		// first.
		String key = url + gson.toJson(param);
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	// 在线阅读量
	public void addAudioReadLog(String user_id, String user_name, String belong_id, String subitem_id, NetCallBackInterface netCallBackInterface) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		Param param = new Param();
		param.setUser_id(user_id);
		param.setUser_name(user_name);
		param.setItem_id(belong_id);
		param.setSubItem_id(subitem_id);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String url = "http://service.audiohub.example/service/audio.php?act=add.audio.readlog";
		// No key, so every read log is sent to the network.
		String key = null;
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		new NetTask(url, params, 1, key, netCallBackInterface).execute();
	}

	/**
	 * 异步加载数据的类
	 * 
	 */
	public class NetTask extends AsyncTask<Void, Void, Void> {
		NetCallBackInterface callBack;
		/**
		 * Carries the result from doInBackground to onPostExecute; it stays null when the device
		 * is offline or the fetch yields null.
		 */
		JSONObject jsonObject;
		JSONArray jsonArray;
		List<NameValuePair> params;
		String url;
		/**
		 * Only the value 1 makes onPostExecute start a refresh after a cache hit.
		 */
		int shouldUpdateCache = 0;
		int responseType = 0;
		int netState = 0;// 网络状态 0:网络已连接 -1没有网络
		/**
		 * Null means the cache is skipped for both lookup and storage.
		 */
		String key;
		/**
		 * True only when jsonObject was parsed from the cache, which is what triggers the refresh
		 * in onPostExecute.
		 */
		boolean isFromCache;

		public NetTask(String url, List<NameValuePair> params,
				int shouldUpdateCache, String key,
				NetCallBackInterface callBack) {
			this.params = params;
			this.callBack = callBack;
			this.url = url;
			this.shouldUpdateCache = shouldUpdateCache;
			this.key = key;
		}

		/**
		 * Runs off the UI thread and only fills jsonObject and netState; every toast and callback
		 * is left to onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Reset at the start of each run so that a network result is never treated as a cached
			// one.
			isFromCache = false;
			if (key != null) {
				CacheService cache = CacheService.getInstance(context.getApplicationContext());
				String value = cache.qryCache(key);
				// An empty stored string counts as a miss, the same as null.
				if (value != null && !value.equals("")) {
					// 缓存中有数据,直接使用
					try {
						jsonObject = new JSONObject(value);
					} catch (JSONException e) {
						// A stored value that is not valid JSON ends the task with a
						// RuntimeException instead of falling back to the network.
						throw new RuntimeException(e);
					}
					isFromCache = true;
				} else {
					// 缓存中没有数据,进行网络加载
					if (isNetworkAvailable(context)) {
						jsonObject = HttpConManager.getInstance().getJSONObjectData(url, 1, params);
						// 写入数据库缓存
						if (!jsonObject.has("error_msg")) {
							if (jsonObject.has("result")) {
								cache.cache(key, jsonObject.toString());
							}
						}
					} else {
						// Offline with a cache miss: jsonObject stays null and onPostExecute shows
						// the no-network toast.
						netState = -1;
					}
				}
			} else {
				// Without a key the network is the only source of data.
				if (isNetworkAvailable(context)) {
					jsonObject = HttpConManager.getInstance().getJSONObjectData(url, 1, params);
				} else {
					netState = -1;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. A missing result always gives onSuccess(null), with the toast
			// added only when netState says the device was offline, so callers must handle null.
			if (jsonObject == null && jsonArray == null) {
				if (netState == -1) {
					ToastUtil.showMessage(context, "网络不可用,请检查网络连接！",
							Toast.LENGTH_SHORT);
					callBack.onSuccess(null);
				} else {
					callBack.onSuccess(null);
				}
			} else {
				// 返回错误消息
				if (jsonObject.has("error_msg")) {
					try {
						ToastUtil.showMessage(context,
								jsonObject.getString("error_msg"),
								Toast.LENGTH_SHORT);
						callBack.onSuccess(null);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				} else {
					// The caller gets the data first, whether cached or fresh; the refresh below
					// may call onSuccess again with newer data.
					callBack.onSuccess(jsonObject);
					if (key != null) {
						// Only cache hits with shouldUpdateCache set to 1 are refreshed, since a
						// network result has just been fetched.
						if (isFromCache && shouldUpdateCache == 1) {
							// 重新访问网络,更新缓存
							Handler handler = new android.os.Handler() {
								public void handleMessage(android.os.Message msg) {
									JSONObject resultJson = null;
									try {
										Log.v("ZYLISTEN", "更新缓存,刷新UI");
										// Expects the refreshed response as a string under
										// resultStr in the message's Bundle; a value that does not
										// parse throws RuntimeException.
										resultJson = new JSONObject(msg.getData().getString("resultStr"));
										callBack.onSuccess(resultJson);
									} catch (JSONException e) {
										throw new RuntimeException(e);
									}
									super.handleMessage(msg);
								}
							};
							// Started with the same url, params, key and callback as this task,
							// plus the handler above for delivering its result.
							new ListenCacheThread(context, url, params, 1, 0, key, callBack, handler).start();
						}
					}
				}
			}
			super.onPostExecute(result);
		}

	}
}
