/*
 * Wraps each server action as a method that fills a Param, serializes it with Gson into one form
 * field named "param", and hands it to NetTask, an AsyncTask. When caching is on, the cache key is
 * the URL followed by that JSON. The background step answers from the cache when it can; otherwise
 * it fetches over the network and stores replies that carry "result" and no "error_msg".
 * onPostExecute runs on the UI thread and calls back with the JSON or with null. After a cache hit
 * it starts MagazineCacheThread to fetch again, and when shouldUpdateCache is 1 a Handler delivers
 * that fresh reply as a second onSuccess, so callers must cope with one or two callbacks per
 * request.
 */
package com.cyrano.jcrb.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineNetService {
	/**
	 * Used inside NetTask for the cache service, the connectivity check and toasts, so it must
	 * outlive every task started from this instance.
	 */
	private Context context;

	public MagazineNetService(Context context) {
		this.context = context;
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false when the
	 * manager or the array is null or nothing is connected. The parameter shadows the field;
	 * NetTask passes the field.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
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

	// 密码与注册时一样用MD5后Base64
	private String base64Pass(String password) {
		// MD5 gives 16 bytes, which Base64 turns into 24 characters. The DEFAULT flag appends a
		// newline, and the replace strips it so the value is one line.
		String bpass = new String(Base64.encodeToString(GlobalUtil.getMD5(password), Base64.DEFAULT));
		return bpass.replace("\n", "");
	}

	// 以 param 请求 url; cached 时先读写缓存, shouldUpdateCache 为1时缓存命中后用刷新的数据再回调一次
	private void send(String url, Param param, boolean cached, int shouldUpdateCache, CallBackInterface callBack) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", gson.toJson(param)));
		// A default Gson skips null fields, so only the setters called below appear in the JSON.
		// Two calls share a cache entry only when the URL and every set field match. When cached
		// is false the key is null, and NetTask then skips the cache and ignores
		// shouldUpdateCache.
		new NetTask(url, params, shouldUpdateCache, cached ? url + gson.toJson(param) : null, callBack).execute();
	}

	// 杂志分类
	public void getCategory(CallBackInterface callBack) {
		Param param = new Param();
		// No field is set, so every caller shares one cache entry for this URL.
		send("http://service.reader.example/service/service.php?act=get.magazine.class", param, true, 1, callBack);
	}

	// 分类下的杂志
	public void getMagazineByCategoryId(String catid, CallBackInterface callBack) {
		Param param = new Param();
		param.setStore_id("11");
		param.setClass_id(catid);
		send("http://service.reader.example/service/audio.php?act=get.class.magazine.item.list", param, true, 1, callBack);
	}

	// 推荐杂志
	public void getTopics(String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		send("http://service.reader.example/service/service.php?act=get.recommend.magazine", param, true, 1, callBack);
	}

	// 免费杂志
	public void getFree(CallBackInterface callBack) {
		Param param = new Param();
		send("http://service.reader.example/service/service.php?act=get.free.magazine", param, true, 1, callBack);
	}

	// 杂志详情
	public void getMagazineSubject(int item_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setItem_id(String.valueOf(item_id));
		send("http://service.reader.example/service/service.php?act=get.magazine.item.info", param, true, 1, callBack);
	}

	// 杂志文章列表
	public void getArticlesOfMagazine(int item_id, String display_standard, String imei, CallBackInterface callBack) {
		Param param = new Param();
		param.setItem_id(String.valueOf(item_id));
		param.setDisplay_standard(display_standard);
		param.setDevice_code(imei);
		send("http://service.reader.example/service/service.php?act=get.all.magarticles", param, true, 1, callBack);
	}

	// 文章详情，下载时也用它写缓存
	public void getArticleDetail(String user_id, String article_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setArticle_id(article_id);
		// A shouldUpdateCache of 0 still starts the background refetch after a cache hit, but the
		// Handler makes no second callback, so the caller sees the stored article only once.
		send("http://service.reader.example/service/service.php?act=get.magarticle.info", param, true, 0, callBack);
	}

	// 过刊
	public void getPassMagazine(String imei, String catalogid, String catid, CallBackInterface callBack) {
		Param param = new Param();
		param.setDevice_code(imei);
		param.setClass_id(catid);
		param.setCatalogid(catalogid);
		send("http://service.reader.example/service/service.php?act=get.history.magazine.list", param, true, 1, callBack);
	}

	// 搜索杂志
	public void searchMagazine(String keywords, CallBackInterface callBack) {
		Param param = new Param();
		param.setKeywords(keywords);
		// Uncached, so every search reaches the network, and an offline device gets the toast and
		// a null callback.
		send("http://service.reader.example/service/service.php?act=search.magazine.bytitle", param, false, 1, callBack);
	}

	// 搜索小说
	public void searchNovel(String keywords, CallBackInterface callBack) {
		Param param = new Param();
		param.setKeywords(keywords);
		send("http://service.reader.example/service/service.php?act=search.novel.bytitle", param, false, 1, callBack);
	}

	// 杂志点击量
	public void addMagazineClick(int item_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setItem_id(String.valueOf(item_id));
		send("http://service.reader.example/service/service.php?act=add.magazine.clickcount", param, false, 1, callBack);
	}

	// 杂志最近阅读
	public void readedArticle(String user_id, String magazineid, String magazinename, String sourcenum, String image, String catalogid, String catid, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(magazineid);
		param.setItem_name(magazinename);
		send("http://service.reader.example/service/service.php?act=add.recentread.magazine", param, false, 1, callBack);
	}

	// 最近阅读的杂志，key与MagazineBookCoverActivity中更新缓存的一致
	public void getReadedArticle(String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setRecentlyread_type("1");
		// user_id is part of the key, so each user's list is cached separately.
		send("http://service.reader.example/service/articleservice?act=get.item.readlog.list", param, true, 1, callBack);
	}

	// 收藏、订阅状态
	public void getStatusMagazine(String user_id, String magazineid, String catalogid, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(magazineid);
		send("http://service.reader.example/service/service.php?act=get.magazine.status", param, false, 1, callBack);
	}

	// 分享杂志
	public void shareMagazineDo(String magazineid, String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setItem_id(magazineid);
		param.setUser_id(user_id);
		param.setShare_type("2");
		send("http://service.reader.example/service/service.php?act=add.share.magazine", param, false, 1, callBack);
	}

	// 杂志分享量
	public void shareMagazine(String user_id, String magazineid, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(magazineid);
		send("http://service.reader.example/service/service.php?act=add.magazine.sharecount", param, false, 1, callBack);
	}

	// 分享文章
	public void shareArticleDo(String magazineid, String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setItem_id(magazineid);
		param.setUser_id(user_id);
		send("http://service.reader.example/service/service.php?act=add.share.magarticle", param, false, 1, callBack);
	}

	// 订阅杂志
	public void subscribeMagazine(String user_id, String magazineid, String catalogid, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setSubcribe_id(magazineid);
		param.setSubcribe_type("1");
		send("http://service.reader.example/service/service.php?act=add.subscribe.magazine", param, false, 1, callBack);
	}

	// 订阅的杂志，key与MagazineBookCoverActivity中更新缓存的一致
	public void getSubScribeMagazine(String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setSubcribe_type("1");
		send("http://service.reader.example/service/articleservice?act=get.magazine.subcribe.list", param, true, 1, callBack);
	}

	// 收藏杂志
	public void collectMagazine(String user_id, String magazineid, String name, String sourcenum, String image, String catalogid, String catid, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(magazineid);
		param.setItem_name(name);
		param.setFavorite_type("2");
		send("http://service.reader.example/service/service.php?act=add.favorite.magazine", param, false, 1, callBack);
	}

	// 杂志收藏量
	public void addCollectMagazine(String user_id, String magazineid, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setItem_id(magazineid);
		send("http://service.reader.example/service/service.php?act=add.magazine.favoritecount", param, false, 1, callBack);
	}

	// 收藏的杂志，key与MagazineBookCoverActivity中更新缓存的一致
	public void getCollectMagazine(String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setFavorite_type("2");
		send("http://service.reader.example/service/articleservice?act=get.magazine.item.favorite.list", param, true, 1, callBack);
	}

	// 注册
	public void userRegister(String username, String password, String email, CallBackInterface callBack) {
		Param param = new Param();
		param.setStore_id("11");
		param.setPassword(base64Pass(password));
		param.setUser_name(username);
		param.setEmail(email);
		// The password goes out as base64Pass of the raw text, the same form that updatePassword
		// and updatePhone send.
		send("http://register.reader.example:8080/service/service?act=register.user", param, false, 1, callBack);
	}

	// 用户信息
	public void getUserInfo(String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setStore_id("11");
		param.setUser_id(user_id);
		send("http://service.reader.example/service/audio.php?act=get.user.audio.info", param, false, 1, callBack);
	}

	// 修改密码
	public void updatePassword(String user_name, String password, String newpassword, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_name(user_name);
		param.setPassword(base64Pass(password));
		param.setNewpassword(base64Pass(newpassword));
		send("http://register.reader.example:8080/service/service?act=update.user.password", param, false, 1, callBack);
	}

	// 修改手机号
	public void updatePhone(String user_id, String password, String mobile, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setPassword(base64Pass(password));
		param.setMobile(mobile);
		send("http://register.reader.example:8080/service/service?act=update.user.mobile", param, false, 1, callBack);
	}

	// 阅读卡激活
	public void activiteZyCard(String user_id, String pass, String card_num, String card_password, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		// Unlike the other account calls, pass is set unchanged, so any hashing is up to the
		// caller.
		param.setPassword(pass);
		param.setCard_num(card_num);
		param.setCard_password(card_password);
		send("http://register.reader.example:8080/service/service?act=activate.zycard", param, false, 1, callBack);
	}

	// 激活码激活设备
	public void activitePhone(String imei, String code, CallBackInterface callBack) {
		Param param = new Param();
		param.setDevice_code(imei);
		param.setCode(code);
		send("http://service.reader.example/service/service.php?act=activate.device.code", param, false, 1, callBack);
	}

	// 查询设备是否已激活
	public void searchPhoneLimit(String imei, CallBackInterface callBack) {
		Param param = new Param();
		param.setDevice_code(imei);
		send("http://service.reader.example/service/service.php?act=get.device.activation", param, false, 1, callBack);
	}

	// 检测版本更新
	public void getVersion(String version_num, CallBackInterface callBack) {
		Param param = new Param();
		param.setApp_name("zylisten_pad");
		param.setCategory("magazine");
		param.setStore_id("0");
		param.setVersion_num(version_num);
		// Uncached, so each version check asks the server. Only version_num comes from the caller;
		// the other three fields are fixed.
		send("http://203.0.113.10/service/service?act=get.version", param, false, 1, callBack);
	}

	// 启动页广告
	public void getLoadingPage(String display_standard, CallBackInterface callBack) {
		Param param = new Param();
		param.setDisplay_standard(display_standard);
		// On a first run with no stored entry the ad comes from the network. Later runs show the
		// stored ad at once and then a second callback with the refetched one.
		send("http://service.reader.example/service/service.php?act=get.loading.ad", param, true, 1, callBack);
	}

	// 小说分类
	public void getNovelCategory(CallBackInterface callBack) {
		Param param = new Param();
		send("http://service.reader.example/service/service.php?act=get.novel.class", param, true, 1, callBack);
	}

	// 分类下的小说
	public void getNovelByCategoryId(String class_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setClass_id(class_id);
		send("http://service.reader.example/service/service.php?act=get.class.novel.list", param, true, 1, callBack);
	}

	// 分页获取小说，缓存命中后不再回调第二次
	public void getNovelByPage(String class_id, int perpage_count, int page_no, CallBackInterface callBack) {
		Param param = new Param();
		param.setClass_id(class_id);
		param.setPerpage_count(perpage_count);
		param.setPage_no(page_no);
		// page_no and perpage_count are in the key, so each page is cached on its own. Because the
		// value is 0, a cached page is reported once and the refetch only refreshes storage.
		send("http://service.reader.example/service/service.php?act=get.novel.bypaging", param, true, 0, callBack);
	}

	// 推荐小说
	public void getTopNovel(CallBackInterface callBack) {
		Param param = new Param();
		send("http://service.reader.example/service/service.php?act=get.recommend.novel", param, true, 1, callBack);
	}

	// 小说详情
	public void getNovelSubject(int item_id, String imei, CallBackInterface callBack) {
		Param param = new Param();
		param.setItem_id(String.valueOf(item_id));
		param.setDevice_code(imei);
		send("http://service.reader.example/service/service.php?act=get.novel.item.info", param, true, 1, callBack);
	}

	// 小说章节内容，下载时也用它写缓存
	public void getNovelChapterDetail(String nc_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setNc_id(nc_id);
		// Like getArticleDetail, a value of 0 means a cached chapter triggers a refetch but no
		// second callback.
		send("http://service.reader.example/service/service.php?act=get.novel.chapter.info", param, true, 0, callBack);
	}

	// 最近阅读的小说，key与NovelCoverActivity中更新缓存的一致
	public void getReadedNovel(String user_id, CallBackInterface callBack) {
		Param param = new Param();
		param.setUser_id(user_id);
		param.setCategory_id("7");
		send("http://service.reader.example/service/service.php?act=get.user.novel.readlog", param, true, 1, callBack);
	}
	/**
	 * A non-static inner class, so it reaches context and isNetworkAvailable of the enclosing
	 * service. Fields set in doInBackground are read in onPostExecute, and AsyncTask runs those
	 * steps in that order. Each instance can execute only once.
	 */
	public class NetTask extends AsyncTask<Void, Void, Void> {
		JSONObject jsonObject;
		boolean isFromCache;
		int shouldUpdateCache = 0;
		List<NameValuePair> params;
		CallBackInterface callBack;
		String url, key;
		/**
		 * Set to -1 only when no connected network was found; onPostExecute reads it only to
		 * choose whether to show the offline toast.
		 */
		int netState = 0;

		public NetTask(String url, List<NameValuePair> params, int shouldUpdateCache, String key,
				CallBackInterface callBack) {
			this.params = params;
			this.callBack = callBack;
			this.url = url;
			this.shouldUpdateCache = shouldUpdateCache;
			this.key = key;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			isFromCache = false;
			// A null key marks an uncached request and goes straight to the network branch further
			// down.
			if (key != null) {
				CacheService cacheService = CacheService.getInstance(context.getApplicationContext());
				String content = cacheService.qryCache(key);
				// An empty stored string counts as a miss, just like null.
				if (content == null || content.equals("")) {
					if (isNetworkAvailable(context)) {
						jsonObject = HttpConManager.getInstance().getJSONObjectData(url, 1, params);
						// Only successful replies are stored. For example, {"result":[...]} is
						// cached, while {"error_msg":"..."} is not and is shown as a toast later.
						if (!jsonObject.has("error_msg") && jsonObject.has("result")) {
							cacheService.cache(key, jsonObject.toString());
						}
					} else {
						netState = -1;
					}
				} else {
					try {
						// The flag is set before parsing so that onPostExecute knows to start the
						// refresh. Stored entries come from cache() above, and a parse failure
						// becomes a RuntimeException on the worker thread.
						isFromCache = true;
						jsonObject = new JSONObject(content);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
			} else {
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
			// jsonObject is null when offline or when nothing was fetched. The callback still
			// fires with null so callers can end their loading state, but the toast appears only
			// when offline.
			if (jsonObject == null) {
				if (netState == -1) {
					ToastUtil.showMessage(context, "网络不可用,请检查网络连接！", Toast.LENGTH_SHORT);
				}
				callBack.onSuccess(0, null, null);
			} else if (jsonObject.has("error_msg")) {
				try {
					ToastUtil.showMessage(context, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT);
					callBack.onSuccess(0, null, null);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			} else {
				// This first callback always fires, whether the data came from the cache or from
				// the network.
				callBack.onSuccess(0, jsonObject, null);
				// 数据来自缓存时，后台再请求一次更新缓存，需要时用新数据再回调
				if (key != null && isFromCache) {
					// Created in onPostExecute on the UI thread, so it binds to the main looper
					// and the second callback runs there too. It expects the fresh reply as a
					// string under "resultStr" in the message data.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								// When the value is 0 the message is consumed with no callback.
								if (shouldUpdateCache == 1) {
									callBack.onSuccess(0, new JSONObject(msg.getData().getString("resultStr")), null);
								}
							} catch (JSONException e) {
								throw new RuntimeException(e);
							}
							super.handleMessage(msg);
						}
					};
					// The thread gets the same url, params, key and callBack as this task, so it
					// repeats the same request.
					new MagazineCacheThread(context, url, params, 1, 0, key, callBack, handler).start();
				}
			}
			super.onPostExecute(result);
		}
	}
}
