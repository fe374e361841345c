/*
 * Stores and reads the app's local SQLite data through one DatabaseHelper: storytelling download
 * rows in download_info, finished magazine, novel and news rows in their own tables, saved play
 * positions in play_record, and the player queue in player. A download_info row counts as finished
 * when compelete_size equals a positive end_pos, and as unfinished when compelete_size<end_pos or
 * end_pos=0. The storytelling queries, deletes and percent sums split rows by that test. Updates
 * find rows by url, while list views group them by belongsTo_id. DownloadAllTask queues a group's
 * missing items on a background thread through addToDownloading, and updateInfos records byte
 * progress for a URL. Some queries also read the static Constants.downloader and
 * Constants.CURRENTDOWNLOADURL to mark which item is active.
 */
package com.cyrano.jcrb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.model.DownloadMagazine;
import com.cyrano.jcrb.model.DownloadNews;
import com.cyrano.jcrb.model.DownloadNovel;
import com.cyrano.jcrb.net.DownLoadAllCallBackInterface;
import com.cyrano.jcrb.util.Constants;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Dao
{
  /**
   * Each method asks this helper for a database on every call instead of keeping an open
   * SQLiteDatabase in a field.
   */
  private DatabaseHelper dbHelper;

  public Dao(Context context)
  {
    // The helper comes from DatabaseHelper.getDbHelperInstance rather than a new instance, so each
    // Dao built with a context uses whatever helper that factory returns.
    this.dbHelper = DatabaseHelper.getDbHelperInstance(context);
  }

  /**
   * isNewUrl returns true when the URL is absent, so this branch runs for a URL that already has a
   * row. That row gets the new end_pos and filePath and starts again from 0, since the new file is
   * empty; its item fields are kept.
   */
  public void addToDownloading(DownloadInfo downloadinfo)
  {
 
	if (!isNewUrl(downloadinfo.getStorytelling().getUrl())) {
		 updateFileSize(downloadinfo.getEndPos(), downloadinfo.getStorytelling().getUrl(),downloadinfo.getStorytelling().getFilePath());
	}else{
	 
    SQLiteDatabase database = this.dbHelper.getWritableDatabase();
    // Twelve placeholders, filled in the same order by bindArgs below; the row's id column is not
    // supplied here.
    String sql = "insert into download_info(item_id,belongsTo_id,total_num,belongsTo_name,belongsTo_image,name,duration,start_pos,end_pos,compelete_size,url,filePath) values (?,?,?,?,?,?,?,?,?,?,?,?)";
    Object[] bindArgs = new Object[12];
    bindArgs[0] = downloadinfo.getStorytelling().getId();
    bindArgs[1] = downloadinfo.getStorytelling().getBelongTo_id();
    bindArgs[2] = downloadinfo.getStorytelling().getTotal_num();
    bindArgs[3] = downloadinfo.getStorytelling().getBelongTo_name();
    bindArgs[4] = downloadinfo.getStorytelling().getImage();
    bindArgs[5] = downloadinfo.getStorytelling().getName();
    bindArgs[6] = downloadinfo.getStorytelling().getDuration();
    // DownloadAllTask passes start 0 and complete 0 with the size it found, so a fresh row starts
    // with compelete_size=0 and end_pos=size.
    bindArgs[7] = downloadinfo.getStartPos();
    bindArgs[8] = downloadinfo.getEndPos();
    bindArgs[9] = downloadinfo.getCompleteSize();
    bindArgs[10] = downloadinfo.getStorytelling().getUrl();
    bindArgs[11] = downloadinfo.getStorytelling().getFilePath();
    database.execSQL(sql, bindArgs);
	}
  }
  
  /**
   * Updates every row with this URL. addToDownloading calls this when a download is re-queued, so
   * the stored size and file path follow the latest request, and the completed count restarts at 0.
   */
  public void updateFileSize(long endPos,String urlstr,String filePath) {

		SQLiteDatabase database = this.dbHelper
				.getReadableDatabase();
		// compelete_size is reset together with end_pos, so a re-queued URL counts as unfinished
		// again even if it had been complete.
		String sql = "update download_info set end_pos=?,filePath=?,compelete_size=0 where url=?";
		Object[] bindArgs = new Object[] { endPos, filePath, urlstr };
		database.execSQL(sql, bindArgs);
	}

  /**
   * Returns one DownloadInfo per belongsTo_id that has at least one finished row, tagged with
   * source "downloaded"; groups with no finished rows are left out.
   */
  public List<DownloadInfo> qryDownLoadedStorytelling()
  {
    List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    SQLiteDatabase database = this.dbHelper.getReadableDatabase();
    // Only finished rows enter the sums, so each group's compelete_size and end_pos totals are
    // equal and totalDownloadProcess comes out as 100 for every group. The bare columns, such as
    // url and duration, come from one row of the group, as SQLite does for non-aggregate columns.
    String sql = "select belongsTo_id,total_num,belongsTo_name,belongsTo_image,duration,url,sum(compelete_size)*100/sum(end_pos) as totalDownloadProcess from download_info where compelete_size=end_pos and end_pos>0 group by belongsTo_id";
    
    Cursor cursor = database.rawQuery(sql, new String[0]);
    while (cursor.moveToNext())
    {
        // The percent is read as a long, so any fractional part is dropped.
        long totalDownloadProcess = cursor.getLong(cursor.getColumnIndex("totalDownloadProcess"));
        Storytelling storytelling = new Storytelling();
        storytelling.setSource("downloaded");
        String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
    	String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
    	String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
        String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
        String duration = cursor.getString(cursor.getColumnIndex("duration"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        
        storytelling.setBelongTo_id(belongsTo_id);
        storytelling.setTotal_num(total_num);
        storytelling.setBelongTo_name(belongsTo_name);
        storytelling.setImage(belongsTo_image);
        storytelling.setDuration(duration);
        storytelling.setUrl(url);
        // The summary entry uses the group name as its display name, because no single item's name
        // applies to a whole group.
        storytelling.setName(belongsTo_name);
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setStorytelling(storytelling);
        downloadInfo.setTotalDownloadProcess(totalDownloadProcess);
        downloadInfoList.add(downloadInfo);
    }
    cursor.close();
    return downloadInfoList;
  }

  /**
   * Reads every download_info_magazine row, with no filter by user, and maps magazineid, image and
   * userid onto DownloadMagazine objects.
   */
  public List<DownloadMagazine> qryDownLoadedMagazine() {
		  List<DownloadMagazine> downloadInfoList = new ArrayList<DownloadMagazine>();
		  SQLiteDatabase db = dbHelper.getReadableDatabase();
		  String sql = "select magazineid,image,userid from download_info_magazine";
		  Cursor cursor = db.rawQuery(sql,new String[]{});
		  while (cursor.moveToNext()) {
			  DownloadMagazine downloadBook = new DownloadMagazine();
			  String magazineid = cursor.getString(cursor.getColumnIndex("magazineid"));
			  String image = cursor.getString(cursor.getColumnIndex("image"));
			  String userid = cursor.getString(cursor.getColumnIndex("userid"));
			  downloadBook.setMagazineid(magazineid);
			  downloadBook.setImage(image);
			  downloadBook.setUserid(userid);
			  downloadInfoList.add(downloadBook);
		}
		cursor.close();
		return downloadInfoList;
	}
  /**
   * Same pattern as the magazine query, for download_info_novel, which is keyed by item_id.
   */
  public List<DownloadNovel> qryDownLoadedNovel() {
	  List<DownloadNovel> downloadInfoList = new ArrayList<DownloadNovel>();
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select item_id,image,userid from download_info_novel";
	  Cursor cursor = db.rawQuery(sql,new String[]{});
	  while (cursor.moveToNext()) {
		  DownloadNovel downloadNovel = new DownloadNovel();
		  String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
		  String image = cursor.getString(cursor.getColumnIndex("image"));
		  String userid = cursor.getString(cursor.getColumnIndex("userid"));
		  downloadNovel.setItem_id(item_id);
		  downloadNovel.setImage(image);
		  downloadNovel.setUserid(userid);
		  downloadInfoList.add(downloadNovel);
	}
	cursor.close();
	return downloadInfoList;
}
  /**
   * Reads every download_info_news row; unlike the magazine and novel tables, no userid is
   * selected.
   */
  public List<DownloadNews> qryDownLoadedNews() {
	  List<DownloadNews> downloadNewsList = new ArrayList<DownloadNews>();
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select item_id,item_name,image from download_info_news";
	  Cursor cursor = db.rawQuery(sql,new String[]{});
	  while (cursor.moveToNext()) {
		  DownloadNews downloadNews = new DownloadNews();
		  String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
		  String item_name = cursor.getString(cursor.getColumnIndex("item_name"));
		  String image = cursor.getString(cursor.getColumnIndex("image"));
		  downloadNews.setItem_id(item_id);
		  downloadNews.setItem_name(item_name);
		  downloadNews.setImage(image);
		  downloadNewsList.add(downloadNews);
		  
	}
	cursor.close();
	return downloadNewsList;
}
  /**
   * Returns one entry per belongsTo_id that has any unfinished row, tagged "downloading", for the
   * list of groups still in progress.
   */
  public List<DownloadInfo> qryDownLoadingStorytelling() {
		  List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
		  SQLiteDatabase db = dbHelper.getReadableDatabase();
		  // Only unfinished rows are summed, so a group with two unfinished 400-byte rows at 100
		  // and 300 bytes gives 400*100/800 = 50, while that group's finished rows do not count. A
		  // group whose rows all have end_pos=0 sums to 0 in the divisor.
		  String sql = "select belongsTo_id,total_num,belongsTo_name,belongsTo_image,duration,url,sum(compelete_size)*100/sum(end_pos) as totalDownloadProcess from download_info where compelete_size<end_pos or end_pos=0 group by belongsTo_id";
		  Cursor cursor = db.rawQuery(sql,new String[]{});
		  while (cursor.moveToNext()) {
			  long totalDownloadProcess = cursor.getLong(cursor.getColumnIndex("totalDownloadProcess"));
			  Storytelling storytelling = new Storytelling();
			  storytelling.setSource("downloading");
			  String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
			  String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
			  String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
			  String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
			  String duration = cursor.getString(cursor.getColumnIndex("duration"));
			  String url = cursor.getString(cursor.getColumnIndex("url"));
			  storytelling.setBelongTo_id(belongsTo_id);
			  storytelling.setTotal_num(total_num);
			  storytelling.setBelongTo_name(belongsTo_name);
			  storytelling.setImage(belongsTo_image);
			  storytelling.setDuration(duration);
			  storytelling.setUrl(url);
			  storytelling.setName(belongsTo_name);
			  DownloadInfo downloadInfo = new DownloadInfo();
			  downloadInfo.setStorytelling(storytelling);
			  downloadInfo.setTotalDownloadProcess(totalDownloadProcess);
			  // state 2: this group is the one currently being downloaded
			  if(Constants.downloader!=null&&Constants.downloader.getDownLoadState()==2
					  &&Constants.downloader.getDownLoadBelongsToId().equals(belongsTo_id)){
					// Only the group that matches the live downloader is marked; the state of
					// every other entry is left as DownloadInfo sets it.
					downloadInfo.setDownloadState(2);
					
					  }
					  
			  downloadInfoList.add(downloadInfo);
		}
		cursor.close();
		return downloadInfoList;
	}
   
  /**
   * Lists the unfinished items of one group, highest id first, with item fields, file path and
   * per-item percent, for the in-progress detail view.
   */
  public List<DownloadInfo> qryDownLoadingStorytellingItemsById(String id) {
	  List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  // The parentheses keep the OR inside the filter, so belongsTo_id applies to both the partial
	  // rows and the rows with unknown size.
	  String sql = "select id,item_id,belongsTo_id,total_num,belongsTo_name,belongsTo_image,name,duration,start_pos,end_pos,compelete_size,url,filePath from download_info where (compelete_size<end_pos or end_pos=0) and belongsTo_id=? order by id desc";
	  Cursor cursor = db.rawQuery(sql,new String[]{id});
	  while (cursor.moveToNext()) {
		  long download_id = cursor.getLong(cursor.getColumnIndex("id"));
		  long startPos = cursor.getLong(cursor.getColumnIndex("start_pos"));
		  long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
		  long compelete_size = cursor.getLong(cursor.getColumnIndex("compelete_size"));
		  Storytelling storytelling = new Storytelling();
		  String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
		  String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
		  String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
		  String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
		  String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
		  String duration = cursor.getString(cursor.getColumnIndex("duration"));
		  String url = cursor.getString(cursor.getColumnIndex("url"));
		  String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
		  String name = cursor.getString(cursor.getColumnIndex("name"));
		  storytelling.setName(name);
		  storytelling.setId(item_id);
		  storytelling.setBelongTo_id(belongsTo_id);
		  storytelling.setTotal_num(total_num);
		  storytelling.setBelongTo_name(belongsTo_name);
		  storytelling.setImage(belongsTo_image);
		  storytelling.setDuration(duration);
		  storytelling.setUrl(url);
		  storytelling.setFilePath(filePath);
		  // 2 = downloading now, 3 = waiting
		  if(Constants.CURRENTDOWNLOADURL.equals(url)){
			  storytelling.setDownload_state(2);
			  }else{
				  storytelling.setDownload_state(3);
			  }
		  DownloadInfo downloadInfo = new DownloadInfo(startPos, endPos, compelete_size, storytelling);
		  downloadInfo.setId(download_id);
		  // Rows stored with end_pos 0 (unknown size) would divide by zero, so they show 0.
		  // Otherwise the value is multiplied before the integer division: 250 of 1000 bytes gives
		  // 25, and 999 of 1000 gives 99, not 100.
		  if(endPos>0){
			  downloadInfo.setDownloadProcess(100*compelete_size/endPos);
				  }else{
					  downloadInfo.setDownloadProcess(0);
				  }
		  downloadInfoList.add(downloadInfo);
		
	}
	cursor.close();
	return downloadInfoList;
}

  /**
   * Same mapping as qryDownLoadingStorytellingItemsById but across all groups, so it shows the
   * whole pending queue, highest id first.
   */
  public List<DownloadInfo> qryAllDownLoadingStorytellingItems() {
	  List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select id,item_id,belongsTo_id,total_num,belongsTo_name,belongsTo_image,name,duration,start_pos,end_pos,compelete_size,url,filePath from download_info where (compelete_size<end_pos or end_pos=0) order by id desc";
	  Cursor cursor = db.rawQuery(sql,new String[]{});
	  while (cursor.moveToNext()) {
		  long download_id = cursor.getLong(cursor.getColumnIndex("id"));
		  long startPos = cursor.getLong(cursor.getColumnIndex("start_pos"));
		  long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
		  long compelete_size = cursor.getLong(cursor.getColumnIndex("compelete_size"));
		  Storytelling storytelling = new Storytelling();
		  String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
		  String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
		  String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
		  String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
		  String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
		  String duration = cursor.getString(cursor.getColumnIndex("duration"));
		  String url = cursor.getString(cursor.getColumnIndex("url"));
		  String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
		  String name = cursor.getString(cursor.getColumnIndex("name"));
		  storytelling.setName(name);
		  storytelling.setId(item_id);
		  storytelling.setBelongTo_id(belongsTo_id);
		  storytelling.setTotal_num(total_num);
		  storytelling.setBelongTo_name(belongsTo_name);
		  storytelling.setImage(belongsTo_image);
		  storytelling.setDuration(duration);
		  storytelling.setUrl(url);
		  storytelling.setFilePath(filePath);
		  if(Constants.CURRENTDOWNLOADURL.equals(url)){
			  storytelling.setDownload_state(2);
			  }else{
				  storytelling.setDownload_state(3);
			  }
		  DownloadInfo downloadInfo = new DownloadInfo(startPos, endPos, compelete_size, storytelling);
		  downloadInfo.setId(download_id);
		  if(endPos>0){
			  downloadInfo.setDownloadProcess(100*compelete_size/endPos);
		  }else{
		    downloadInfo.setDownloadProcess(0);
		  }
		  downloadInfoList.add(downloadInfo);
		
	}
	cursor.close();
	return downloadInfoList;
}
  /**
   * Lists the finished items of one group ordered by item_id, with file paths for playback. Since
   * every row here has compelete_size equal to end_pos>0, the computed percent is 100.
   */
  public List<DownloadInfo> qryDownLoadedStorytellingItemsById(String id) {
	  List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  // item_id is compared as whatever type the column holds, so text ids sort by text, not by
	  // number.
	  String sql = "select id,item_id,belongsTo_id,total_num,belongsTo_name,belongsTo_image,name,duration,start_pos,end_pos,compelete_size,url,filePath from download_info where compelete_size=end_pos and end_pos>0 and belongsTo_id=? order by item_id";
	  Cursor cursor = db.rawQuery(sql,new String[]{id});
	  while (cursor.moveToNext()) {
		  long download_id = cursor.getLong(cursor.getColumnIndex("id"));
		  long startPos = cursor.getLong(cursor.getColumnIndex("start_pos"));
		  long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
		  long compelete_size = cursor.getLong(cursor.getColumnIndex("compelete_size"));
		  
		  Storytelling storytelling = new Storytelling();
		  String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
		  String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
		  String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
		  String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
		  String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
		  String duration = cursor.getString(cursor.getColumnIndex("duration"));
		  String url = cursor.getString(cursor.getColumnIndex("url"));
		  String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
		  String name = cursor.getString(cursor.getColumnIndex("name"));
		  storytelling.setName(name);
		  storytelling.setId(item_id);
		  storytelling.setBelongTo_id(belongsTo_id);
		  storytelling.setTotal_num(total_num);
		  storytelling.setBelongTo_name(belongsTo_name);
		  storytelling.setImage(belongsTo_image);
		  storytelling.setDuration(duration);
		  storytelling.setUrl(url);
		  storytelling.setFilePath(filePath);
		  DownloadInfo downloadInfo = new DownloadInfo(startPos, endPos, compelete_size, storytelling);
		  downloadInfo.setId(download_id);
		  // This branch cannot see end_pos 0 here because the WHERE clause requires end_pos>0; it
		  // only mirrors the other item queries.
		  if(endPos>0){
			  downloadInfo.setDownloadProcess(100*compelete_size/endPos);
				  }else{
					  downloadInfo.setDownloadProcess(0);
				  }
		  downloadInfoList.add(downloadInfo);
		
	}
	cursor.close();
	return downloadInfoList;
}
  
 
  /**
   * Returns every row of a group, finished or not, ordered by item_id. No percent or download
   * state is set, so callers read start, end and completed sizes from DownloadInfo directly.
   */
  public List<DownloadInfo> qryDownLoadInfoByBelongsToId(String belongsToId) {
	  List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select id,item_id,belongsTo_id,total_num,belongsTo_name,belongsTo_image,duration,start_pos,end_pos,compelete_size,url,filePath from download_info where belongsTo_id=? order by item_id";
	  Cursor cursor = db.rawQuery(sql,new String[]{belongsToId});
	  while (cursor.moveToNext()) {
		  long download_id = cursor.getLong(cursor.getColumnIndex("id"));
		  long startPos = cursor.getLong(cursor.getColumnIndex("start_pos"));
		  long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
		  long compelete_size = cursor.getLong(cursor.getColumnIndex("compelete_size"));
		  Storytelling storytelling = new Storytelling();
		  String item_id = cursor.getString(cursor.getColumnIndex("item_id"));
		  String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
		  String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
		  String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
		  String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
		  String duration = cursor.getString(cursor.getColumnIndex("duration"));
		  String url = cursor.getString(cursor.getColumnIndex("url"));
		  String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
		  
		  storytelling.setId(item_id);
		  // name is not selected in this query, so the group name stands in as the storytelling
		  // name.
		  storytelling.setName(belongsTo_name);
		  storytelling.setBelongTo_id(belongsTo_id);
		  storytelling.setTotal_num(total_num);
		  storytelling.setBelongTo_name(belongsTo_name);
		  storytelling.setImage(belongsTo_image);
		  storytelling.setDuration(duration);
		  storytelling.setUrl(url);
		 
		  storytelling.setFilePath(filePath);
		 
		  DownloadInfo downloadInfo = new DownloadInfo(startPos, endPos, compelete_size, storytelling);
		  downloadInfo.setId(download_id);
		
		  downloadInfoList.add(downloadInfo);
		
	}
	cursor.close();
	return downloadInfoList;
}
  /**
   * Overwrites only the saved position for every play_record row with this URL; the other columns
   * stay as first inserted.
   */
  public void updateRecord(String currentTime,String url) {
       
	  SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      String sql = "update play_record set currentTime=? where url=?";
      Object[] bindArgs = {currentTime,url};
      db.execSQL(sql, bindArgs);
      
    }
  /**
   * Inserts or updates by URL. When a record already exists, only currentTime changes, so a new
   * name, number or duration passed in is ignored for that URL.
   */
  public void refreshPlayRecord(PlayRecord playRecord) { 
	  if(this.getPlayRecordByUrl(playRecord.getUrl())!=null){
		  updateRecord(playRecord.getCurrentTime(), playRecord.getUrl());
	  }else{
    addPlayRecord(playRecord);
	  }
  }
  /**
   * Writes one play_record row with the record's id; the column list includes duration, which
   * getPlayRecordByUrl and qryPlayRecords do not read back.
   */
  public void addPlayRecord(PlayRecord playRecord) {
      SQLiteDatabase db = this.dbHelper.getWritableDatabase();
      String sql = "insert into play_record(id,belongsTo_id,belongsTo_name,name,currentNum,currentTime,url,duration) values (?,?,?,?,?,?,?,?)";
      Object[] bindArgs = { playRecord.getId(), playRecord.getBelongsTo_id(), playRecord.getBelongsTo_name(),playRecord.getName(), playRecord.getCurrentNum(), playRecord.getCurrentTime(), playRecord.getUrl(), playRecord.getDuration() };
      db.execSQL(sql, bindArgs);
    }
  /**
   * Returns the first matching row by id, or null when the URL has no record; refreshPlayRecord
   * relies on that null to choose insert over update.
   */
  public PlayRecord getPlayRecordByUrl(String urls) {
      PlayRecord playRecord = null;
      SQLiteDatabase db = this.dbHelper.getReadableDatabase();
      String sql = "select id,name,currentNum,belongsTo_id,currentTime,belongsTo_name,url from play_record where url=? order by id";
      Cursor cursor = db.rawQuery(sql, new String[]{urls});
      
      	if (cursor.moveToFirst()) {
      		String id = cursor.getString(cursor.getColumnIndex("id"));
      		String name = cursor.getString(cursor.getColumnIndex("name"));
      		String currentNum = cursor.getString(cursor.getColumnIndex("currentNum"));
      		String currentTime = cursor.getString(cursor.getColumnIndex("currentTime"));
      		String url = cursor.getString(cursor.getColumnIndex("url")); 
      		String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
      		String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
      		playRecord = new PlayRecord(); 
      		playRecord.setId(id);
      		playRecord.setBelongsTo_id(belongsTo_id);
      		playRecord.setCurrentTime(currentTime);
      		playRecord.setCurrentNum(currentNum);
      		playRecord.setUrl(url);
      		playRecord.setBelongsTo_name(belongsTo_name);
      		playRecord.setName(name);
      	}
      	cursor.close();
      	return playRecord;
      }
    
  /**
   * Returns all play_record rows ordered by id; an empty table gives an empty list, not null.
   */
  public List<PlayRecord> qryPlayRecords(){
		List<PlayRecord> playRecords = new ArrayList<PlayRecord>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String sql = "select id,name,currentNum,belongsTo_id,belongsTo_name,currentTime,url from play_record order by id";
		Cursor cursor = db.rawQuery(sql, new String[]{});
		while (cursor.moveToNext()) {
		    String id = cursor.getString(cursor.getColumnIndex("id"));
		    String name = cursor.getString(cursor.getColumnIndex("name"));
		    String currentNum = cursor.getString(cursor.getColumnIndex("currentNum"));
		    String currentTime = cursor.getString(cursor.getColumnIndex("currentTime"));
		    String url = cursor.getString(cursor.getColumnIndex("url")); 
		    String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
		    String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
		    PlayRecord playRecord = new PlayRecord(); 
			playRecord.setId(id);
			playRecord.setCurrentTime(currentTime);
			playRecord.setCurrentNum(currentNum);
			playRecord.setUrl(url);
			playRecord.setName(name);
			playRecord.setBelongsTo_id(belongsTo_id);
			playRecord.setBelongsTo_name(belongsTo_name);
			playRecords.add(playRecord);
		}
		cursor.close();
		return playRecords;
	}
  /**
   * True when no row for the URL has a known size. A URL with no row, or only rows stored with
   * end_pos 0, both give true.
   */
  public boolean hasNoInfos(String urlstr) {

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String sql = "select count(*)  from download_info where url=? and end_pos>0";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
		// count(*) always returns one row, so moveToFirst succeeds and column 0 holds the count
		// even when nothing matches.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}
  /**
   * True when the URL is NOT yet stored. addToDownloading inserts a row only then and otherwise
   * updates the existing one.
   */
  public boolean isNewUrl(String urlstr) {

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String sql = "select count(*)  from download_info where url=?";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}
  /**
   * Returns the first row for the URL, or null if there is none. filePath and name are not
   * selected, so those storytelling fields are not set on the result.
   */
  public DownloadInfo getInfos(String urlstr) {

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		String sql = "select id,item_id,belongsTo_id,total_num,belongsTo_name,belongsTo_image,duration,start_pos,end_pos,compelete_size,url from download_info where url=?";
		Cursor cursor = db.rawQuery(sql, new String[] { urlstr });
		DownloadInfo info = null; 
		if (cursor.moveToFirst()) {
			long 	download_id = cursor.getLong(cursor.getColumnIndex("id"));
			long startPos = cursor.getLong(cursor.getColumnIndex("start_pos"));
			long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
			long compelete_size= cursor.getLong(cursor.getColumnIndex("compelete_size"));
			Storytelling storytelling = new Storytelling();
			  String id = cursor.getString(cursor.getColumnIndex("item_id"));
			  String belongsTo_id = cursor.getString(cursor.getColumnIndex("belongsTo_id"));
			  String total_num = cursor.getString(cursor.getColumnIndex("total_num"));
			  String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
			  String belongsTo_image = cursor.getString(cursor.getColumnIndex("belongsTo_image"));
			  String duration = cursor.getString(cursor.getColumnIndex("duration"));
			  String url = cursor.getString(cursor.getColumnIndex("url"));
			  storytelling.setId(id);
			  storytelling.setBelongTo_id(belongsTo_id);
			  storytelling.setTotal_num(total_num);
			  storytelling.setBelongTo_name(belongsTo_name);
			  storytelling.setImage(belongsTo_image);
			  storytelling.setDuration(duration);
			  storytelling.setUrl(url);
			  
			 info = new DownloadInfo(startPos, endPos, compelete_size, storytelling);
			 info.setId(download_id);
		}
		cursor.close();
		return info;
	}
  /**
   * Gives a group's overall percent across all its rows, finished or not, by summing in Java. For
   * example, rows of 200 and 300 bytes with 200 and 100 done give 100*300/500 = 60.
   */
  public long qryTotalPercentByStorytellingId(String id) {
      long totalFileSize = 0;
      long totalCompleteSize = 0;
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select end_pos,compelete_size from download_info where belongsTo_id=?";
	  Cursor cursor = db.rawQuery(sql,new String[]{id});
	  while (cursor.moveToNext()) {
		  
	      long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
		  long compelete_size = cursor.getLong(cursor.getColumnIndex("compelete_size"));
		  totalFileSize += endPos;
		  totalCompleteSize+=compelete_size;
		  
		 
		
	}
	cursor.close();
	// A group with no rows, or only end_pos 0 rows, has a total of 0 and reports 0 instead of
	// dividing by zero.
	return totalFileSize!=0?(100*totalCompleteSize/totalFileSize):(0);
}
 
  /**
   * Stores absolute bytes done, not a percent. Once the value equals end_pos, the row moves from
   * the downloading queries to the downloaded queries.
   */
  public void updateInfos(long completeSize, String urlstr) {

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String sql = "update download_info set compelete_size=? where url=?";
		Object[] bindArgs = new Object[] { completeSize, urlstr };
		db.execSQL(sql, bindArgs);
	}
  public void closeDb() {
		dbHelper.close();
	}
 
 
  /**
   * Removes the file of the first row with this URL, then every row with the URL. The path must be
   * read before the rows go, because the database is the only record of where the file was
   * written.
   */
  public void delete(String url) {
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select filePath from download_info where url=?";
	  Cursor cursor = db.rawQuery(sql,new String[]{url});
	  if(cursor.moveToFirst()){
          String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
          File file = new File(filePath);
          if(file.exists()){
        	  file.delete();
          }
	  }
	 
      SQLiteDatabase db2 = dbHelper.getWritableDatabase();
      // SQLiteDatabase.delete binds the URL through the ? placeholder, so any characters in it are
      // matched literally.
      db2.delete("download_info", "url=?", new String[]{url});
       
  }
  /**
   * Deletes the files of all unfinished rows, then those rows. Finished files and rows are kept,
   * because both statements use the same unfinished filter.
   */
  public void deleteAllDownLoading() {
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select filePath from download_info where compelete_size<end_pos or end_pos=0";
	  Cursor cursor = db.rawQuery(sql,new String[]{});
	  while(cursor.moveToNext()){
          String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
          File file = new File(filePath);
          if(file.exists()){
        	  file.delete();
          }
	  }
	 
      SQLiteDatabase db2 = dbHelper.getWritableDatabase();
      db2.delete("download_info", "compelete_size<end_pos or end_pos=0", new String[]{});
       
  }
  /**
   * Same read-then-delete order as deleteAllDownLoading, limited to the finished rows of one
   * group; that group's unfinished rows stay queued.
   */
  public void deleteDownLoadedByBelongsToId(String belongsTo_id) {
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select filePath from download_info where compelete_size=end_pos and end_pos>0 and belongsTo_id=?";
	  Cursor cursor = db.rawQuery(sql,new String[]{belongsTo_id});
	  while(cursor.moveToNext()){
          String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
          File file = new File(filePath);
          if(file.exists()){
        	  file.delete();
          }
	  }
	 
      SQLiteDatabase db2 = dbHelper.getWritableDatabase();
      db2.delete("download_info", "compelete_size=end_pos and end_pos>0 and belongsTo_id=?", new String[]{belongsTo_id});
       
  }
  /**
   * Removes only the table row for the magazine; no file is touched here.
   */
  public void deleteDownLoadedMagazine(String magazineid) {
	  SQLiteDatabase db2 = dbHelper.getWritableDatabase();
	  db2.delete("download_info_magazine", "magazineid=?", new String[]{magazineid});
	  
  }
  public void deleteDownLoadedNovel(String item_id) {
	  SQLiteDatabase db2 = dbHelper.getWritableDatabase();
	  db2.delete("download_info_novel", "item_id=?", new String[]{item_id});
	  
  }
  public void deleteDownLoadedNews(String item_id) {
	  SQLiteDatabase db2 = dbHelper.getWritableDatabase();
	  db2.delete("download_info_news", "item_id=?", new String[]{item_id});
	  
  }
  /**
   * Clears play_record through SQLiteDatabase.delete without a filter value, so all saved play
   * positions are removed.
   */
  public void deleteAllPlayerRecord(){
	  SQLiteDatabase db2 = dbHelper.getWritableDatabase();
	  db2.delete("play_record", "", new String[]{});
  }

  /**
   * Replaces the whole player table with the given list. The delete and inserts share one
   * transaction, so they are committed together. Rows are inserted in list order.
   */
  public void refreshPlayerList(List<PlayRecord> playRecordList){
  	SQLiteDatabase db = dbHelper.getWritableDatabase();
  	db.beginTransaction();
  	String sql = "delete from player";
  	Object[] bindArgs = new Object[]{};
  	db.execSQL(sql, bindArgs);
  	for(int i=0;i<playRecordList.size();i++){
  		
  		PlayRecord playRecord = playRecordList.get(i);
  		// The state column is stored alongside the playback fields; updateRecord(PlayRecord) later
  		// rewrites it.
  		sql = "insert into player (id,belongsTo_id,belongsTo_name,name,currentNum,currentTime,url,duration,state) values(?,?,?,?,?,?,?,?,?)";
  		 bindArgs = new Object[]{playRecord.getId(),playRecord.getBelongsTo_id(),playRecord.getBelongsTo_name(),playRecord.getName(),playRecord.getCurrentNum(),playRecord.getCurrentTime(),playRecord.getUrl(),playRecord.getDuration(),playRecord.getState()};
  		db.execSQL(sql, bindArgs);
  	}
	db.setTransactionSuccessful();
	db.endTransaction();
  	

  }

  /**
   * Reads the player table ordered by id. When the table is empty the getCount check skips the
   * loop and an empty list is returned.
   */
  public List<PlayRecord> getPlayerList(){
  	List<PlayRecord> playRecords = new ArrayList<PlayRecord>();
  	SQLiteDatabase db = this.dbHelper.getReadableDatabase();
  	String sql = "select id,name,currentNum,currentTime,url,duration,state,belongsTo_id,belongsTo_name from player "+" order by id";
  	Cursor cursor = db.rawQuery(sql, new String[]{});
  	if(cursor.getCount()>0){
  		while (cursor.moveToNext()) {
  			String id = cursor.getString(cursor.getColumnIndex("id"));
  			String name = cursor.getString(cursor.getColumnIndex("name"));
  			String currentNum = cursor.getString(cursor.getColumnIndex("currentNum"));
  			String currentTime = cursor.getString(cursor.getColumnIndex("currentTime"));
  			String url = cursor.getString(cursor.getColumnIndex("url"));
  			String duration = cursor.getString(cursor.getColumnIndex("duration"));
  			String state = cursor.getString(cursor.getColumnIndex("state"));
  			String belongsTo_name = cursor.getString(cursor.getColumnIndex("belongsTo_name"));
  			PlayRecord playRecord = new PlayRecord();
			playRecord.setId(id);
			playRecord.setCurrentTime(currentTime);
			playRecord.setCurrentNum(currentNum);
			playRecord.setUrl(url);
			playRecord.setName(name);
			playRecord.setDuration(duration);
			playRecord.setState(state);
			playRecord.setBelongsTo_name(belongsTo_name);
			playRecord.setBelongsTo_id(cursor.getString(cursor.getColumnIndex("belongsTo_id")));
			playRecords.add(playRecord);
		}
  	}
	cursor.close();
	return playRecords;

 }
  
 /**
  * In one transaction, first sets state "1" on every player row, then writes time, duration and
  * the given state on the row or rows with this URL. So after the call, only rows matching that
  * URL can hold a state other than "1".
  */
 public void updateRecord(PlayRecord playRecord) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		// This broad update must run before the targeted one below; in the other order it would
		// overwrite the state just written for the URL.
		String sql = "update player set state=?";
		Object[] bindArgs = new Object[] { "1" };
		db.execSQL(sql, bindArgs);
		sql = "update player set currentTime=?,duration=?,state=? where url=?";
		bindArgs = new Object[] { playRecord.getCurrentTime(),playRecord.getDuration(),playRecord.getState(), playRecord.getUrl() };
		db.execSQL(sql, bindArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
 /**
  * Blocking network call, so it is only called from DownloadAllTask.doInBackground.
  * An unknown length (getContentLength gives -1) and any exception give 0. A row stored with 0
  * counts as unfinished in the queries above.
  */
 private long init(Storytelling storytelling) {
		long fileSize = 0;
		try {
			URL url = new URL(storytelling.getUrl());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The five-second limit covers only connecting; the response length is read after that
			// without a separate limit here.
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			fileSize = Math.max(conn.getContentLength(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}
 
 /**
  * Returns the stored path only for a finished row with this URL, and null when the URL is missing
  * or still unfinished, so a caller can choose a local file or the network.
  */
 public String  qryDownLoadedPathByUrl(String url) {
	 String filePath = null;
	  SQLiteDatabase db = dbHelper.getReadableDatabase();
	  String sql = "select filePath "+" from download_info where url=? and compelete_size=end_pos and end_pos>0";
	  Cursor cursor = db.rawQuery(sql,new String[]{url});
	  if(cursor.moveToFirst()){
	       filePath = cursor.getString(cursor.getColumnIndex("filePath"));
	       }
	  cursor.close();
	return filePath;
}
 
 /**
  * Removes the play_record rows for one URL; the player table and downloads are left as they are.
  */
 public void deletePlayerRecord(String url) {
	  SQLiteDatabase db2 = dbHelper.getWritableDatabase();
	  db2.delete("play_record", "url=?", new String[]{url});
 }
 /**
  * Non-static inner class, so it must be created from a Dao instance and uses that instance's
  * queries, init and addToDownloading. It queues every item in the list that the group has not
  * already finished.
  */
 public class DownloadAllTask extends AsyncTask<Void, Void,Void>{
		/**
		 * Holds the last item queued in doInBackground, which onPostExecute hands to the callback.
		 * It stays null when every item was already downloaded.
		 */
		Storytelling storytelling;
	    DownLoadAllCallBackInterface callBack;
	    String belongsToId;
	    String total_num;
	    String belongsToName;
	    String imageUrl;
	    List<Storytelling> list;
	    public DownloadAllTask(List<Storytelling> list,String belongsToId,String belongsToName,String total_num,String imageUrl, DownLoadAllCallBackInterface callBack) {
	      this.callBack = callBack;
	      this.belongsToId = belongsToId;
	      this.belongsToName = belongsToName;
	      this.total_num = total_num;
	      this.list = list;
	      this.imageUrl = imageUrl;
	      }
	      @Override
	    protected Void doInBackground(Void... arg0) {
	        // Finished rows are loaded once before the loop; items are matched against them by URL
	        // only.
	        List<DownloadInfo> downloadinfoList = qryDownLoadedStorytellingItemsById(belongsToId);
	        // The list is walked from the end, so the item left in the storytelling field at the
	        // end is the queued item with the lowest index.
	        for(int k=list.size()-1;k>=0;k--){
	        	boolean hasDownload = false;
	        	for(int i=0;i<downloadinfoList.size();i++){
	        		
	        		if(downloadinfoList.get(i).getStorytelling().getUrl().equals(list.get(k).getUrl())){
	        			hasDownload = true;
	        		}
	                
	        	}
	        	// Items with an unfinished row are not skipped here, so they go through
	        	// addToDownloading again and take its update path with a new file path.
	        	if(!hasDownload){
	        		   list.get(k).setBelongTo_name(belongsToName);
		               list.get(k).setTotal_num(total_num);
		               list.get(k).setImage(imageUrl);
		               // The directory is created on demand before any path inside it is handed
		               // out.
		               File file = new File("/mnt/sdcard/zgzyyb");
		               if(!file.exists()) {
		                   file.mkdirs();
		                }
		               // The millisecond timestamp makes each new path distinct, so re-queuing an
		               // item with the same name does not reuse an old file name.
		               String filePath =  "/mnt/sdcard/zgzyyb/"+list.get(k).getName()+"("+new Date().getTime()+")"+".mp3";
		               list.get(k).setFilePath(filePath);
		                storytelling = list.get(k);
		                long size = 0;
		               // When a size is supplied, it must be a decimal byte count, since
		               // Long.parseLong throws on other text. A null or empty size falls back to
		               // the network probe in init, which can return 0 for an unknown length.
		               if(storytelling.getSize()!=null&&!storytelling.getSize().equals("")){
		                   size = Long.parseLong(storytelling.getSize());
		               }else{
		            	   size = init(storytelling);
		               }
		               // start 0, end = size, completed 0: a fresh row that the unfinished queries
		               // pick up.
		               DownloadInfo downloadInfo = new DownloadInfo(0,size,0,list.get(k));
		               addToDownloading(downloadInfo);
	        	
	        	}
	        }
	        return null;
	    }
	      @Override
	    protected void onPostExecute(Void result) {
	        // Runs on the main thread after all rows are written and passes the last item queued,
	        // or null if nothing was queued.
	        callBack.onSuccess(storytelling);
	        super.onPostExecute(result);
	     }

	  }
 
}
