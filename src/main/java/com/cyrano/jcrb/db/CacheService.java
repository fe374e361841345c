/*
 * Keeps downloaded data for offline reading: response bodies in the data_cache table keyed by URL,
 * images as files on external storage or in the app's private files, and per-item download flags
 * for magazines, news and novels. All SQL goes through the shared DatabaseHelper. For article-info
 * responses, cache first downloads each image found in the message, saves it to the SD-card folder
 * and points the HTML at the local file before the text is stored. Cache rows and flags follow a
 * check-then-write pattern, where a query decides whether to insert, update or skip.
 */
package com.cyrano.jcrb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cyrano.jcrb.util.GlobalUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheService {

	/**
	 * Comes from DatabaseHelper's shared instance, so close() here closes the database that other
	 * holders of that helper also use; their next get...Database call reopens it.
	 */
	private DatabaseHelper databaseHelper;
	private static CacheService instance;
	/**
	 * Used only to find the app's private file store in the two-argument getImageInCache.
	 */
	private Context context;

	public void close(){
		databaseHelper.close();
	}

	private CacheService(Context context) {
		this.context = context;
		databaseHelper = DatabaseHelper.getDbHelperInstance(context);
	}

	public static CacheService getInstance(Context context) {
		return instance == null ? new CacheService(context) : instance;
	}
	
	/**
	 * Returns 0 when the bitmap was written, 1 when saving threw IOException, and 2 when
	 * GlobalUtil reports no SD card, in which case nothing is written.
	 */
	public int imageCache(String imgName, Bitmap image){
		int result = 0;
		if(GlobalUtil.isHasSDCard()){
			try {
				//保存的地址
				String savePath = "/mnt/sdcard/zgzyyb/cache_img/";
				GlobalUtil.saveFile(image, savePath, imgName);
			} catch (IOException e) {
				e.printStackTrace();
				result = 1;
			}
		}else{
			result = 2;
		}
		return result;
	}
	
	/**
	 * url is only a file name under the SD-card folder that imageCache writes to; decodeFile gives
	 * null when that file is missing or cannot be decoded.
	 */
	public Bitmap getImageInCache(String url){
		String path = "/mnt/sdcard/zgzyyb/cache_img/"+url;
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Reads from the app's private files directory rather than the SD card, and key is not used;
	 * any failure, including a missing file, ends in a null return.
	 */
	public Bitmap getImageInCache(String key,String url){
		Bitmap image = null;
		try{
			File store = context.getFileStreamPath(url);
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[32 * 1024];
	
			File file = new File(store.getAbsolutePath());
			FileInputStream fs = null;
			try {
				if (file.exists()) {
					fs = new FileInputStream(file);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	
			if (fs != null) {
				try {
					image = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
				} catch (IOException e) {
					e.printStackTrace();
				} finally{
					if(fs!=null){
						try {
							fs.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Only article-info responses have their images made local; others are stored as given. One
	 * lookup then picks insert for a new URL or update for a known one, so caching the same URL
	 * again rewrites its row instead of adding another.
	 */
	public synchronized void cache(String url, String content){
		if(url.startsWith("http://service.reader.example/service/articleservice?act=get.article.info")){
			content = cacheImg(content,url);
		}
		if (qryCache(url) == null) {
			saveCache(url, content);
		} else {
			updateCache(url, content);
		}
	}
	
	/**
	 * Returns input unchanged when it is not JSON, lacks message or subject, or when every image
	 * step throws; otherwise returns the JSON built after the last image that succeeded. Matching
	 * runs on the original message while replacements go into the copy, so earlier rewrites do not
	 * shift the scan.
	 */
	private String cacheImg(String input,String url){
		String result = input;
		try {
			JSONObject json = new JSONObject(input);
			String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(json.getString("message"));
			StringBuffer message = new StringBuffer(json.getString("message"));
			StringBuffer subject = new StringBuffer(json.getString("subject"));
			while (m.find()) {
				String img = m.group(1);
				// Names each file by the current time in milliseconds, e.g. a time of 1234567 ms
				// gives 1234567.jpg.
				String imageName = (new Date().getTime())+".jpg";
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, halving
					// memory for opaque photos.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					imageCache(imageName,BitmapFactory.decodeStream(getImageStream(img), null, options));
					// The link points at the file imageCache has just written.
					File store = new File("/mnt/sdcard/zgzyyb/cache_img/" + imageName);
					message = new StringBuffer(message.toString().replace("src=\"" + img, "src=\"file://" + store.getAbsolutePath()));
					// Only message and subject are kept; other response fields are dropped.
					result = new JSONObject().put("message", message.toString()).put("subject", subject.toString()).toString();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null for a null bitmap; otherwise compresses to JPEG at quality 100 and encodes with
	 * Base64.DEFAULT, whose output carries line breaks.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		  
        String result = null;  
        ByteArrayOutputStream baos = null;  
          
        try {  
            if (bitmap != null) {  
                baos = new ByteArrayOutputStream();  
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
  
                baos.flush();  
                baos.close();  
  
                byte[] bitmapByte = baos.toByteArray();  
                result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                if (baos != null) {  
                    baos.flush();  
                    baos.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    }
	
	
	
	/**
	 * Sends a GET with a 5-second connect timeout and returns the body stream only on HTTP 200;
	 * any other status gives null, and connection errors propagate as exceptions.
	 */
	public InputStream getImageStream(String path) throws Exception{    
		URL url = new URL(path);    
		    HttpURLConnection conn = (HttpURLConnection)url.openConnection();    
		    conn.setConnectTimeout(5 * 1000);    
		    conn.setRequestMethod("GET");    
		    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){    
		        return conn.getInputStream();    
		    }    
		    return null;    
		} 

	/**
	 * Parameter binding keeps quotes inside url or content from breaking the SQL.
	 */
	private synchronized void saveCache(String url, String content) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("insert into data_cache(url,content) values(?,?)", new Object[] { url, content });
	}

	private synchronized void updateCache(String url, String content) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("update data_cache set content=? where url=?", new Object[] { content, url });
	}

	/**
	 * 删除所有缓存
	 */
	public void deleteCache() {
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		// An empty where clause makes SQLiteDatabase.delete remove every row of data_cache.
		database.delete("data_cache", "", new String []{});
	}
	
	/**
	 * Returns null when no row matches, which cache relies on to choose insert; with several rows
	 * only the first is read.
	 */
	public synchronized String qryCache(String url) {
		String content = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select content from data_cache where url=?",
				new String[] { url });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			content = cursor.getString(cursor.getColumnIndex("content"));
		}
		cursor.close();
		return content;
	}
	
	/**
	 * 杂志 查询 当前的 期刊 ID是否已经下载，已经下载返回true
	 */
	public boolean hasDownloaded(String magazineid, String userid) {
		// True when at least one row matches both magazine id and user id, so each user's download
		// of the same issue counts separately.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select magazineid from download_info_magazine where magazineid=? and userid=?",
				new String[] { magazineid, userid });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * 杂志 保存当前的 期刊 ID
	 */
	public void refreshDownloadFlag(String magazineid, String image, String userid) {
		// Inserts only when the magazine and user pair is absent, so an existing flag keeps its
		// first image path.
		if (!hasDownloaded(magazineid, userid)) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("insert into download_info_magazine(magazineid,image,userid) values(?,?,?)",
					new Object[] { magazineid, image, userid });
		}
	}
	
	/**
	 * 新闻 查询当前 新闻 是否已经下载
	 */
	public boolean hasDownloadedNews(String item_id, String item_name) {
		// Matches on both item id and name, so the same id stored under a different name counts as
		// not downloaded.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select item_id from download_info_news where item_id=? and item_name=?",
				new String[] {item_id, item_name});
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * 新闻 保存当前 新闻 ID
	 */
	public void refreshDownloadFlagNews(String item_id, String image, String item_name) {
		// Skips the insert when the id and name pair is already present, keeping the first image
		// path.
		if (!hasDownloadedNews(item_id, item_name)) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("insert into download_info_news(item_id,image,item_name) values(?,?,?)",
					new Object[] { item_id, image, item_name });
		}
	}
	
	/**
	 * 小说 查询 当前的 小说 ID是否已经下载，已经下载返回true
	 */
	public boolean hasDownloadedNovel(String item_id, String userid) {
		// Same pair check as for magazines, keyed by novel item id and user id.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select item_id from download_info_novel where item_id=? and userid=?",
				new String[] { item_id, userid });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	/**
	 * 小说 保存当前的 小说 ID
	 */
	public void refreshDownloadFlagNovel(String item_id, String image, String userid) {
		// Inserts at most one flag per novel and user through this method.
		if (!hasDownloadedNovel(item_id, userid)) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			db.execSQL("insert into download_info_novel(item_id,image,userid) values(?,?,?)",
					new Object[] { item_id, image, userid });
		}
	}
}
