/*
 * Builds requests to a remote JSON service for newspapers, articles, audio, public-opinion items,
 * users and comments, and runs each one through a background task that hands the parsed reply to a
 * NetCallBackInterface. Most request methods fill a Param, serialize it with Gson into one form
 * field named param, and use the URL followed by that JSON as a cache key, or null to skip the
 * cache. NetTask looks the key up in CacheService on a worker thread. When there is no entry and a
 * network is connected, it asks HttpConManager instead, and it stores replies that carry result
 * and no error_msg. On the main thread it calls onSuccess with the object, or with null after
 * showing a toast when there is no network or the server sent an error_msg. When the reply came
 * from the cache, a NewsCacheThread is started with the same request, and if the task was built
 * with cache mode 1 the callback fires a second time with the message that thread posts back.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsNetService {
	/**
	 * Used by NetTask as well as by this class: it supplies the connectivity service, the
	 * application context for CacheService, the toasts, and the NewsCacheThread. Because NetTask
	 * is an inner class, it reads this field directly.
	 */
	private Context context;
	
	public NewsNetService(Context context) {
		this.context = context;
	}
	/**
	 * Returns true as soon as any network in the array reports CONNECTED. It returns false when
	 * the service is missing, when the array is null or when no entry is connected. It checks the
	 * context passed in, not the field; NetTask passes the field.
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
	
		/**
		 * Sends the device code from imei and the chosen newspaper_id, so each device and paper
		 * gets its own cache key. The task is built with cache mode 0, so a cache hit reaches the
		 * callback only once, with the stored reply.
		 */
		public void getAllArticles(String imei,String newspaper_id,NetCallBackInterface callBack){
			    List<NameValuePair> params = new ArrayList<NameValuePair>();
				Param param = new Param();
				param.setPlatform_flag(1);
				param.setApp_name("中国中医药报a");
				param.setDevice_code(imei);
				param.setStore_id("98");
				param.setDevice_app_id("77");
				param.setNewspaper_id(newspaper_id);
				param.setUse_device_number("1");
				String url="http://service.reader.example/service/service.php?act=get.all.nparticles";
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				String key=url+gson.toJson(param);
				// Prints the full cache key, including the device code, to standard output.
				System.out.println("key---"+key);
				params.add(new BasicNameValuePair("param",gson.toJson(param)));
		        // The 0 is the cache mode: when the reply is served from the cache, the background
		        // refresh result is not passed back to the callback.
		        NetTask netTask = new NetTask(url, params,0,key, callBack);
				netTask.execute();
		}
		
		/**
		 * Asks for images of one newspaper with a fixed count of "10" and uses cache mode 1. When
		 * the reply came from the cache, the caller should expect onSuccess twice: first with the
		 * stored reply, then with the refreshed one.
		 */
		public void getAllImages(String newspaper_id,NetCallBackInterface callBack){
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("35");
			param.setNum("10");
			param.setNewspaper_id(newspaper_id);
			String url="http://service.reader.example/service/service.php?act=get.all.npimages";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key, callBack);
			netTask.execute();
		 }
		
		/**
		 * page_num is a float, and Gson writes it in decimal form, so a page number of 3 goes into
		 * both the request and the key as 3.0. The key also includes the device code and item_id,
		 * so each page of each item on each device is cached separately.
		 */
		public void getPageInfo(String imei,String item_id,float page_num,NetCallBackInterface callBack){
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("98");
			param.setApp_platform("1");
			param.setDevice_app_id("77");
			param.setItem_id(item_id);
			param.setPage_num(page_num);
			param.setDevice_code(imei);
			param.setUse_device_number("1");
			String url="http://service.reader.example/service/service.php?act=get.nppage.info";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key, callBack);
			netTask.execute();
		}
		
		/**
		 * Fetches one article's details in cache mode 0. A repeat call for the same article_id is
		 * answered from the cache only, and the refreshed copy is not delivered to the callback.
		 */
		public void getArticleDetail(String article_id,NetCallBackInterface callBack){
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setPlatform_flag(1);
			param.setApp_name("中国中医药报a");
			param.setStore_id("35");
			param.setArticle_id(article_id);
			String url="http://service.reader.example/service/service.php?act=get.nparticle.info";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			System.out.println("key---"+key);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,0,key, callBack);
			netTask.execute();
		}
		
		
		//最近7份报纸
		public void getNewsPaper(NetCallBackInterface netCallBackInterface) {
			// Fields set to "" are written into the JSON as empty strings. Gson by default leaves
			// out fields that are still null, so these explicit empty values change both the
			// request body and the cache key.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("");
			param.setApp_id("");
			param.setPlatform("");
			param.setApp_name("中国中医药报a");
			param.setSession_id("");
			param.setCategory("");
			param.setRandom_code(""); 
			param.setCategory_id("6");
			param.setShow_num("7");
			param.setResource_id("33970");
			// Writes back into random_code whatever the getter returns, after the empty string set
			// just above.
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/service.php?act=get.homepage.npcolumn";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			// The server receives the whole Param as one JSON string in a single form field named
			// param, and not as separate fields.
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			// Debug output of the endpoint and the assembled form fields.
			System.out.println("--大首页---url"+url);
			System.out.println("--大首页---params"+params);
			// Cache mode 1: when the list is served from the cache, a second onSuccess follows
			// once the refreshed reply arrives.
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
			
		}
		
		//按日期查询报纸版面
		public void getPagesByDate(String year,String month,String day, NetCallBackInterface netCallBackInterface) {
			// year, month and day are passed exactly as given, so "3" and "03" produce different
			// requests and different cache entries. image_quality is fixed at "s".
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("");
			param.setApp_id("");
			param.setPlatform("");
			param.setApp_name("中国中医药报a");
			param.setSession_id("");
			param.setCategory("");
			param.setRandom_code(""); 
			param.setCategory_id("6");
			param.setResource_id("33970");
			param.setImage_quality("s");
			param.setYear(year);
			param.setMonth(month);
			param.setDay(day);
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/service.php?act=get.newspaper.pagesByDate";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
					
			NetTask netTask = new NetTask(url, params,0,key,netCallBackInterface);
			netTask.execute();
		}
        
		/**
		 * The ints become strings by concatenation without padding: year 2015 and month 3 are sent
		 * as "2015" and "3". A caller that passes "03" elsewhere does not share this cache entry.
		 */
		public void getPagesByYearandMonth(int year, int month,NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("");
			param.setApp_id("");
			param.setPlatform("");
			param.setApp_name("中国中医药报a");
			param.setSession_id("");
			param.setCategory("");
			param.setRandom_code(""); 
			param.setCategory_id("6");
			param.setResource_id("33970");
			param.setYear(year+"");
			param.setMonth(month+"");
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/service.php?act=get.newspaper.ByMonth";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
					        
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
	        // Cache mode 0, so a cached month listing is delivered once with no follow-up update.
	        NetTask netTask = new NetTask(url, params,0,key,netCallBackInterface);
	        netTask.execute();
		}
		
		 /**
		  * Unlike the methods above, this one uses store_id "11" and resource_id "31635" and sends
		  * year and month strings unchanged. It runs in cache mode 0.
		  */
		 public void getHistoryNewsPaper(String year,String month, NetCallBackInterface netCallBackInterface){
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setCategory_id("6");
			param.setResource_id("31635");
			param.setYear(year);
			param.setMonth(month);
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/service.php?act=get.history.nplists";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,0,key,netCallBackInterface);
			netTask.execute();
		
			}
		 
		 /**
		  * store_id is first set to "" and then to "17"; the later value is the one serialized.
		  * Each combination of page_no and perpage_count is its own cache entry, so page 2 with 10
		  * per page and page 2 with 20 per page are cached separately.
		  */
		 public void getHistoryNewsPaperByPaging(int perpage_count,int page_no,NetCallBackInterface netCallBackInterface){
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Param param = new Param();
				param.setStore_id("");
				param.setApp_id("");
				param.setPlatform("");
				param.setApp_name("中国中医药报a");
				param.setSession_id("");
				param.setCategory("");
				param.setRandom_code("");
				param.setStore_id("17");
				param.setResource_id("31996");
				param.setPage_no(page_no);
				param.setPerpage_count(perpage_count);
				String url = "http://service.reader.example/service/service.php?act=get.newspaper.bypaging";
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				String key=url+gson.toJson(param);
				params.add(new BasicNameValuePair("param",gson.toJson(param)));
		        NetTask netTask = new NetTask(url, params,0,key,netCallBackInterface);
				netTask.execute();
			
				}
		 
		//最近7份报纸
		public void getFiveMonth(NetCallBackInterface netCallBackInterface) {
			// Asks the get.homepage.nplists endpoint for a list_num of "7" in cache mode 1. Apart
			// from that field and the endpoint, the body matches getNewsPaper.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("");
			param.setApp_id("");
			param.setPlatform("");
			param.setApp_name("中国中医药报a");
			param.setSession_id("");
			param.setCategory("");
			param.setRandom_code(""); 
			param.setCategory_id("6");
			param.setResource_id("33970");
			param.setList_num("7");
			// Same write-back of random_code from its own getter as in the other homepage
			// requests.
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/service.php?act=get.homepage.nplists";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
	        netTask.execute();
			
		}
		
		/**
		 * ------------------宣讲接口
		 */
		public void getCategory(NetCallBackInterface callBack) {
			// This and the following audio methods post to audio.php rather than service.php. They
			// all use cache mode 1, so a cached answer is followed by a refreshed one.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setNum("10");
			String url = "http://service.reader.example/service/audio.php?act=get.article.class";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,callBack);
			netTask.execute();
		}
		
		/**
		 * The category id goes into class_id. Each category therefore has its own cache entry and
		 * its own background refresh.
		 */
		public void getMagazineByCategoryId(String categoryId, NetCallBackInterface callBack) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setClass_id(categoryId);
			String url = "http://service.reader.example/service/audio.php?act=get.class.magazine.item.list";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,callBack);
			netTask.execute();
		}
		/**
		 * Sends user_id "0" with store_id "11". Every caller shares one cache key because no
		 * argument enters the JSON.
		 */
		public void getTopics(NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("0");
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/audio.php?act=get.recommend.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		/**
		 * This is the only method here that sends a hand-written JSON string instead of a
		 * serialized Param, and it goes to a different host. The key is null, so the version check
		 * never reads or writes the cache and always needs a live network.
		 */
		public void getVersion(NetCallBackInterface callBack) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			String url = "http://203.0.113.10/service/service?act=get.version";
			String key=null;
			params.add(new BasicNameValuePair("param","{\"platform\":\"android\",\"app_name\":\"zylisten_pad\",\"category\":\"magazine\",\"store_id\":\"0\"}"));
	        NetTask netTask = new NetTask(url, params,1,key,callBack);
			netTask.execute();
		}
		/**
		 * Shape is the same as getTopics, with a different act on audio.php. There are no
		 * arguments, so every caller shares one cache entry.
		 */
		public void getAd(NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("0");
			param.setRandom_code(param.getRandom_code());
			String url = "http://service.reader.example/service/audio.php?act=get.audio.ad";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * The caller's belongTo_id is sent as item_id, with a fixed user_id of "18".
		 */
		public void getIntroduce(String belongTo_id, NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("18");
			param.setItem_id(belongTo_id);
			String url = "http://service.reader.example/service/audio.php?act=get.detail.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * user_id is set to an empty string, so it appears in the JSON as "" rather than being
		 * left out.
		 */
		public void getChannel(NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("");
			String url = "http://service.reader.example/service/audio.php?act=get.class.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * The category id is sent as class_id together with the fixed user_id "18", so each
		 * category caches separately.
		 */
		public void getArtistByCategoryId(String catid, NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("18");
			param.setClass_id(catid);
			String url = "http://service.reader.example/service/audio.php?act=get.broadcaster.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		/**
		 * The artist id is sent as broadcaster_id; one cache entry per artist.
		 */
		public void getStorytellingByArtistId(String artistId, NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("0");
			param.setBroadcaster_id(artistId);
			String url = "http://service.reader.example/service/audio.php?act=get.audio.broadcaster";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * The category id is sent as class_id with user_id "0"; one cache entry per category.
		 */
		public void getStorytellingByCategoryId(String catid, NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("0");
			param.setClass_id(catid);
			String url = "http://service.reader.example/service/audio.php?act=get.audio.class";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * Sends belongTo_id as item_id to list the sub-audio items under one parent.
		 */
		public void getStorytellingCatalog(String belongTo_id, NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id("0");
			param.setItem_id(belongTo_id);
			String url = "http://service.reader.example/service/audio.php?act=get.all.sub.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * Both the item and the user are in the key, so the same item viewed by two users gives
		 * two cache entries.
		 */
		public void getComments(String belongTo_id,String user_id, NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setItem_id(belongTo_id);
			String url = "http://service.reader.example/service/audio.php?act=get.comment.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		/**
		 * 分享一份报纸
		 */
		public void addShareNewsPaper(String user_id,String user_name, 
				String item_id, NetCallBackInterface netCallBackInterface) {
			// Even though this posts a share, the key is non-null. A repeat with identical
			// arguments is answered from the stored reply, and the same url and params are then
			// handed to NewsCacheThread. item_name is fixed to a literal title.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(item_id);
			param.setItem_name("中国邮政报");
			String url = "http://service.reader.example/service/service.php?act=add.share.newspaper";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void addShareArticle(String user_id, String user_name,
				String article_id,NetCallBackInterface netCallBackInterface) {
			// Same caching behaviour as addShareNewsPaper, but keyed by article_id and without an
			// item_name.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setArticle_id(article_id);
	     	
			String url = "http://service.reader.example/service/service.php?act=add.share.nparticle";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void addFavoriteNewsPaper(String user_id, String user_name,
				String item_id, NetCallBackInterface netCallBackInterface) {
			// Same caching behaviour as the share methods: a repeated identical call first returns
			// the stored reply.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(item_id);
			param.setItem_name("中国邮政报");
			String url = "http://service.reader.example/service/service.php?act=add.favorite.newspaper";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		
		/**
		 * 舆情列表接口
		 */
		public void getPublicopinionList(
				NetCallBackInterface netCallBackInterface) {
			// No arguments enter the JSON, so all callers share one cache entry. Cache mode 1
			// means a cached list is followed by a refreshed one.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setApp_id("77");
			param.setStore_id("98");
			String url = "http://service.reader.example/service/service.php?act=get.publicopinion.list";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
			
		}
		/**
		 * 首页舆情接口
		 */
		public void getLatestPublicopinionList(
				NetCallBackInterface netCallBackInterface) {
			// Uses app_id "8" and store_id "17", unlike the full list above. No arguments, so
			// there is a single shared cache entry.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setApp_id("8");
			param.setStore_id("17");
			String url = "http://service.reader.example/service/service.php?act=get.homepage.poList";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
			
		}

		/**
		 * 舆情里面点到的单个新闻的详细信息
		 * 
		 */
		
		public void getPublicopinionInfo(String detail_id,NetCallBackInterface netCallBackInterface){
			// Cache mode 0: a detail already in the cache is returned only from the cache, and the
			// refresh is not passed on.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param(); 
			param.setStore_id("35");
			param.setDetail_id(detail_id);
			String url = "http://service.reader.example/service/service.php?act=get.publicopinion.details";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
	        NetTask netTask = new NetTask(url, params,0,key,netCallBackInterface);
			netTask.execute();
			}

		public void getFavoriteNewsPaper(String user_id,
				NetCallBackInterface netCallBackInterface) {
			// Keyed by user_id, so each user's favourites list is cached on its own.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			String url = "http://service.reader.example/service/service.php?act=get.favorite.nplist";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		public void delFavoriteNewsPaper(String user_id, String item_id,
				NetCallBackInterface netCallBackInterface) {
			// Goes through the cache like the add methods; a repeated identical cancel is answered
			// first from the stored reply.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setItem_id(item_id);
			String url = "http://service.reader.example/service/service.php?act=cancel.favorite.newspaper";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void addSubScribeNewsPaper(String user_id,String user_name, String item_id,
				NetCallBackInterface netCallBackInterface) {
			// Same form as addFavoriteNewsPaper, with a subscribe act and a fixed literal
			// item_name.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(item_id);
			param.setItem_name("中国邮政报");
			String url = "http://service.reader.example/service/service.php?act=add.subscribe.newspaper";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void getSubScribeNewsPaper(String user_id,
				NetCallBackInterface netCallBackInterface) {
			// One cache entry per user_id.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			String url = "http://service.reader.example/service/service.php?act=get.subscribe.nplist";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		public void delSubScribeNewsPaper(String user_id, String item_id,
				NetCallBackInterface netCallBackInterface) {
			// Removes one subscription for user_id and item_id; keyed like the other write
			// requests.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setItem_id(item_id);
			String url = "http://service.reader.example/service/service.php?act=cancel.subscribe.newspaper";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void addCommentNewsPaper(String item_id,String user_id,String user_name, String content,
				String comment_rank,
				NetCallBackInterface netCallBackInterface) {
			// The key is null, so posting a comment always goes to the network and nothing is
			// cached. content and comment_rank are passed through unchanged.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(item_id);
			param.setItem_name("中国邮政报");
			param.setComment_rank(comment_rank);
			param.setContent(content);
			String url = "http://service.reader.example/service/service.php?act=add.comment.newspaper";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		public void getCommentNewsPaper(String item_id,
				NetCallBackInterface netCallBackInterface) {
			// The key is null, so the comment list is fetched fresh on every call and never
			// stored.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setItem_id(item_id);
			String url = "http://service.reader.example/service/service.php?act=get.comment.nplist";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		
		public void addCommentArticle(String item_id, String user_id,
				String user_name, String content, String comment_rank,
				NetCallBackInterface netCallBackInterface) {
			// The caller's item_id is sent as article_id. The key is null, so there is no caching.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setArticle_id(item_id);
			param.setComment_rank(comment_rank);
			param.setContent(content);
			String url = "http://service.reader.example/service/service.php?act=add.comment.nparticle";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		public void getCommentArticle(String item_id,
				NetCallBackInterface netCallBackInterface) {
			// The item_id is sent as article_id. The key is null, so each call goes to the
			// network.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setArticle_id(item_id);
			String url = "http://service.reader.example/service/service.php?act=get.comment.nparticlelist";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		public void addFavoriteArticle(String user_id, String user_name,
				String item_id, NetCallBackInterface netCallBackInterface) {
			// Unlike the comment methods this one has a cache key, so an identical repeat is first
			// answered from the stored reply.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setArticle_id(item_id);
			String url = "http://service.reader.example/service/service.php?act=add.favorite.nparticle";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		public void getFavoriteArticle(String user_id,
				NetCallBackInterface netCallBackInterface) {
			// One cache entry per user_id for the favourite-article list.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			String url = "http://service.reader.example/service/service.php?act=get.favorite.nparticlelist";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		public void readedArticle(String user_id,String user_name,String item_id,NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("98");
			// The URL is assigned before the Param is fully filled. That is safe because the key
			// is computed only after the last setter.
			String url = "http://service.reader.example/service/service.php?act=add.recentread.newpaper";
			param.setResource_type("1");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(item_id);
			// The item name is a fixed literal, not taken from the caller.
			param.setItem_name("中国中医药报");
			
			/*假如有这个就添加这个*/
			param.setArticle_id("");
			// Setting these to "" makes them appear in the JSON as empty strings; if they were
			// left null, Gson would omit them.
			param.setArticle_name("");
			
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		public void getReadedArticle(String user_id,
				NetCallBackInterface netCallBackInterface) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			// The Gson instance is created before the remaining setters, but serialization happens
			// only after them, so the key still reflects every field set here.
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String url = "http://service.reader.example/service/service.php?act=get.recentread.nplist";
			param.setResource_id("1");
			param.setRes_type("1");
			param.setUser_id(user_id);
			// Asks for a list_count of "10". This value is part of the key, so changing it starts
			// a new cache entry.
			param.setList_count("10");
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		// 根据user_id user_name 获得用户信息
		public void getUserInfo(String user_id, String user_name,
				NetCallBackInterface netCallBackInterface) {
			// The key is null, so user info is always fetched fresh and not cached.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			String url = "http://service.reader.example/service/audio.php?act=get.user.audio.info";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		//获取用户分享的精品宣讲
		public void getShareAudio(String user_id, String user_name,
				NetCallBackInterface netCallBackInterface) {
			// Calling toString on the JSON string returns the same text, so the key has the usual
			// url-plus-JSON form.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			String url = "http://service.reader.example/service/audio.php?act=get.audio.share";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param).toString();
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		//获取用户评论的精品宣讲
		public void getCommentAudio(String user_id,
				NetCallBackInterface netCallBackInterface) {
			// One cache entry per user_id, refreshed in the background after a cache hit.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			String url = "http://service.reader.example/service/audio.php?act=get.audio.comment";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		public void getFavoriteAudio(String user_id,
				NetCallBackInterface netCallBackInterface) {
			// Same form as getCommentAudio with the favorite act.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			String url = "http://service.reader.example/service/audio.php?act=get.audio.favorite";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		public void delFavoriteAudio(String user_id, String belongTo_id,String favorite_id,
				NetCallBackInterface netCallBackInterface) {
			// Sends both item_id and favorite_id. Because the key is non-null, an identical repeat
			// is answered from the stored reply first.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setItem_id(belongTo_id);
			param.setFavorite_id(favorite_id);
			String url = "http://service.reader.example/service/audio.php?act=delete.favorite.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void getRecommendSearch(String user_id,
				NetCallBackInterface netCallBackInterface) {
			// Keyed by user_id like the other per-user audio lists.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			String url = "http://service.reader.example/service/audio.php?act=get.comment.search.audio";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}

		/**
		 * 根据关键词搜索报纸
		 */
		public void getSearchByTitle(String keywords,
				NetCallBackInterface netCallBackInterface) {
			// The key is null, so search results are never cached and each keyword search hits the
			// network.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setKeywords(keywords);
			String url = "http://service.reader.example/service/service.php?act=search.newspaper.byatitle";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		//登录
		public void userLogin(String username, String password,
				NetCallBackInterface netCallBackInterface) {
			// The key is null, so login replies are never stored in the cache.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			// The password is not sent as typed. The bytes from GlobalUtil.getMD5 are
			// Base64-encoded, and Base64.DEFAULT ends the output with a line break.
			String bpass=new String(Base64.encodeToString(GlobalUtil.getMD5(password),Base64.DEFAULT));
			// Removing the line breaks keeps the encoded password a single unbroken value inside
			// the JSON field.
			String base64Pass=bpass.replace("\n", "");
			param.setPassword(base64Pass);
			param.setUser_name(username);
			String url = "http://register.reader.example:8080/service/service?act=login.user";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		//注册
		public void userRegister(String username, String password,
				String email, NetCallBackInterface netCallBackInterface) {
			// Prepares the password the same way as userLogin and adds the email. The key is null,
			// so nothing is cached.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			// Encoded the same way as in userLogin, so both requests carry the same password form
			// for the same input.
			String bpass=new String(Base64.encodeToString(GlobalUtil.getMD5(password),Base64.DEFAULT));
			String base64Pass=bpass.replace("\n", "");
			param.setPassword(base64Pass);
			param.setUser_name(username);
			param.setEmail(email);
			String url = "http://register.reader.example:8080/service/service?act=register.user";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();

		}
		//提交音频播放量
		public void addAudioReadCount(String user_id, String user_name,
				String belong_id, String subitem_id, NetCallBackInterface netCallBackInterface) {
			// Reports a play of one sub-item under a parent item. The key is null, so every call
			// reaches the server.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(belong_id);
			param.setSubItem_id(subitem_id);
			String url = "http://service.reader.example/service/audio.php?act=add.audio.readcount";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		//提交音频下载量
		public void addAudioDownload(String user_id, String user_name,
				String belong_id, String subitem_id,  NetCallBackInterface netCallBackInterface) {
			// Each getter-to-setter pair stores back the value the Param already returns. The
			// fields that matter here are the store, user and item ids set around them.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("11");
			param.setPlatform(param.getPlatform());
			param.setApp_id(param.getApp_id());
			param.setApp_name(param.getApp_name());
			param.setCategory(param.getCategory());
			param.setStore_id(param.getStore_id());
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(belong_id);
			param.setSubItem_id(subitem_id);
			// The key is null, so each download report is sent to the network and never cached.
			String url = "http://service.reader.example/service/audio.php?act=add.audio.download";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		//更新用户的精品宣讲最近阅读
		public void updateRecentRead(String user_id,String user_name,String belong_id,
				String subitem_id,String played_time,String played_dateline, NetCallBackInterface netCallBackInterface) {
			// Sends played_time through setPlay_time and the played date as given. The key is
			// non-null, so an identical repeat is first answered from the cache.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("35");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(belong_id);
			param.setSubItem_id(subitem_id);
			param.setPlay_time(played_time);
			param.setPlayed_dateline(played_dateline);
			String url = "http://service.reader.example/service/audio.php?act=update.audio.recentlyread";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		//提交音频历史阅读记录
		public void addAudioReadLog(String user_id,String user_name, String belong_id,
				String subitem_id, NetCallBackInterface netCallBackInterface) {
			// The key is null, so every read-log entry goes straight to the network.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();
			param.setStore_id("35");
			param.setUser_id(user_id);
			param.setUser_name(user_name);
			param.setItem_id(belong_id);
			param.setSubItem_id(subitem_id);
			String url = "http://service.reader.example/service/audio.php?act=add.audio.readlog";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=null;
			
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
			
			NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		public void getLatestnewsList(
				NetCallBackInterface netCallBackInterface) {
			// Only app_id enters the JSON, so all callers share one cache entry for this list.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setApp_id("77");
			String url = "http://service.reader.example/service/service.php?act=get.latestnews.list";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
		public void getAllnewsList(String class_id, NetCallBackInterface netCallBackInterface) {
			// Each class_id has its own cache entry, refreshed in the background after a hit.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Param param = new Param();  
			param.setClass_id(class_id);
			String url = "http://service.reader.example/service/service.php?act=get.allnews.list";
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String key=url+gson.toJson(param);
			params.add(new BasicNameValuePair("param",gson.toJson(param)));
	        NetTask netTask = new NetTask(url, params,1,key,netCallBackInterface);
			netTask.execute();
		}
		
	/**
	 * Runs one request. doInBackground reads the cache or the network on a worker thread, and
	 * onPostExecute then calls the callback on the main thread. AsyncTask allows execute only once
	 * per instance, which is why every request method builds a new task.
	 */
	public class NetTask extends AsyncTask<Void, Void, Void> {
			/**
			 * Holds the reply to deliver, whether parsed from the cache or returned by
			 * HttpConManager. It stays null when nothing was fetched.
			 */
			JSONObject jsonObject;
			/**
			 * Checked together with jsonObject in onPostExecute; doInBackground does not assign
			 * it.
			 */
			JSONArray jsonArray;
			/**
			 * Set to true only when the reply was parsed from a cache entry. It decides whether
			 * onPostExecute starts the background refresh.
			 */
			boolean isFromCache;
			/**
			 * 1 lets the refreshed reply from NewsCacheThread reach the callback a second time. 0
			 * means only the first, cached reply is delivered.
			 */
			int shouldUpdateCache=0;
			int responseType=0;
			List<NameValuePair> params;
			NetCallBackInterface callBack;
			String url, key;
			/**
			 * Set to -1 when no network was connected, so onPostExecute can show the no-network
			 * toast.
			 */
			int netState=0;
		
			/**
			 * A null key turns off every cache read and write for this task.
			 */
			public NetTask(String url, List<NameValuePair> params, int shouldUpdateCache,String key,
					NetCallBackInterface callBack) {
				this.params = params;
				this.callBack = callBack;
				this.url = url;
				this.shouldUpdateCache=shouldUpdateCache;
				this.key =key;
			}
		
			/**
			 * If the key is non-null, it checks the cache first and uses the network only on a
			 * miss. If the key is null, it uses the network directly. With no connected network,
			 * it only sets netState to -1.
			 */
			@Override
			protected Void doInBackground(Void... params) {
				isFromCache = false;
				if(key!=null){
					// The application context is used for the cache service rather than the
					// context the service holds.
					CacheService cacheService=CacheService.getInstance(context.getApplicationContext());
					String content = cacheService.qryCache(key);
					// An empty stored string counts as a miss, the same as no entry at all.
					if (content == null||content.equals("")) {
							if(isNetworkAvailable(context)){
								// The 1 and the form fields go to HttpConManager unchanged.
								jsonObject = HttpConManager.getInstance().getJSONObjectData(
									url, 1, this.params);
							
								//第一次访问
								if (jsonObject.has("error_msg")) {
								} else {
									// Only replies with result and without error_msg are cached.
									// Error replies are therefore fetched again on the next call
									// instead of being replayed from the cache.
									if(jsonObject.has("result")){
										cacheService.cache(key,jsonObject.toString());
									}
								}
							}else{
								// Leaves jsonObject null, so onPostExecute takes the no-network
								// path.
								netState=-1;
							}
					
					} else {
						try {
							// Set before parsing so onPostExecute knows to start the refresh.
							isFromCache = true;
							jsonObject = new JSONObject(content);
						} catch (JSONException e) {
							// A stored entry that is not valid JSON makes the task throw here
							// instead of falling back to the network.
							throw new RuntimeException(e); 
						}
					}
					}else{
						// The no-key path never touches the cache, so a successful reply is not
						// stored.
						if(isNetworkAvailable(context)){
							jsonObject = HttpConManager.getInstance().getJSONObjectData(
									url, 1, this.params);
						}else{
							netState=-1;
						}
					}
				return null;
			}

	/**
	 * Runs on the main thread. Every failure reaches the callback as onSuccess(null), so callers
	 * must treat a null argument as "no data".
	 */
	@Override
	protected void onPostExecute(Void result) {
		// Reached when nothing was fetched: either netState is -1, or the request returned no
		// object.
		if (jsonObject == null && jsonArray == null) {
//			显示网络不可用
			if(netState==-1){
				// Only the no-network case shows a toast; both branches then report null to the
				// callback.
				ToastUtil.showMessage(context, "网络不可用,请检查网络连接！", Toast.LENGTH_SHORT);
				callBack.onSuccess(null);
			}else{
				callBack.onSuccess(null);
			}
		} else if(jsonObject.has("error_msg")){
			// The server's error_msg text is shown to the user as is, and the callback receives
			// null instead of the error object.
			try {
				ToastUtil.showMessage(context,jsonObject.getString("error_msg"),Toast.LENGTH_SHORT);
				callBack.onSuccess(null);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}else {
				// The first delivery: either the fresh network reply or the stored copy.
				callBack.onSuccess(jsonObject);
						
				// 数据来自缓存时，后台再请求一次，需要时用新数据再回调
				if (key!= null && isFromCache) {
					// Created here on the main thread, so the no-argument Handler is bound to the
					// main looper and handleMessage runs where UI updates are allowed.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							try {
								// In cache mode 0 the message is dropped, so the caller sees only
								// the cached reply. In mode 1 the callback is called again.
								if(shouldUpdateCache==1){
									// Expects the message's data bundle to carry the response text
									// under resultStr. Text that is not valid JSON throws on the
									// main thread.
									callBack.onSuccess( new JSONObject(msg.getData().getString("resultStr")));
								}
							} catch (JSONException e) {
								throw new RuntimeException(e); 
								
							}
							super.handleMessage(msg);
						}
					};
					// The refresh gets the same url, form fields, key and callback as this task,
					// plus the handler so its result comes back on the main thread.
					NewsCacheThread cacheThread = new NewsCacheThread(context, url, this.params, 1,0 , key, callBack, handler);
					cacheThread.start();	
				}
			}
			
			// Calls the superclass hook after the callback has been invoked.
			super.onPostExecute(result);
		}
	}
}
