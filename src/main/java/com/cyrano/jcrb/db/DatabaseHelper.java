/*
 * Owns the webread.db SQLite schema: seven tables plus an index on the cached URL column. One
 * shared instance is created on first request and reused, and on a version change the whole schema
 * is dropped and rebuilt. checkVersionCreate runs the same create-or-rebuild step on a database it
 * is handed, wrapped in a transaction.
 */
package com.cyrano.jcrb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Set once by getDbHelperInstance and never cleared; every later caller gets the helper built
	 * with the first context passed.
	 */
	private static DatabaseHelper databaseHelper;
	private static final String DB_WEBREAD = "webread.db";// 数据库名字

	/**
	 * Lets callers open a database with any name and version instead of the shared webread.db at
	 * version 1.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
	
	private DatabaseHelper(Context context) {
		super(context, DB_WEBREAD, null, 1);
	}

	/**
	 * 单例模式获得一个DBHelper对象
	 */
	public static DatabaseHelper getDbHelperInstance(Context context) {
		if(databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("save", "create");
		db.execSQL("create table download_info_news(_id integer PRIMARY KEY AUTOINCREMENT,item_id integer(8),item_name varchar(4000),image varchar(4000))");
		db.execSQL("create table download_info_magazine(_id integer PRIMARY KEY AUTOINCREMENT,magazineid varchar(4000),image varchar(4000),userid integer(8))");
		db.execSQL("create table download_info_novel(_id integer PRIMARY KEY AUTOINCREMENT,item_id integer(8),image varchar(4000),userid integer(8))");
		db.execSQL("create table data_cache(_id integer PRIMARY KEY AUTOINCREMENT,url varchar(4000),content text)");
		// Serves the url lookups CacheService makes to find and update cached responses.
		db.execSQL("create index index_cache on data_cache(url)");
		db.execSQL("create table download_info(id integer PRIMARY KEY AUTOINCREMENT,filePath varchar(4000),item_id integer(8),belongsTo_id integer(8),total_num varchar(10),belongsTo_name varchar(1000),belongsTo_image varchar(1000),name varchar(1000),duration varchar(100),start_pos integer,end_pos integer,compelete_size integer,url varchar(4000))");
		db.execSQL("create table play_record(_id integer PRIMARY KEY AUTOINCREMENT,id integer(8),belongsTo_id integer(8),belongsTo_name varchar(4000),name varchar(4000),currentNum varchar(100),currentTime varchar(4000),url varchar(4000),duration varchar(4000))");
		db.execSQL("create table player(_id integer PRIMARY KEY AUTOINCREMENT,id integer(8),belongsTo_id integer(8),belongsTo_name varchar(4000),name varchar(4000),currentNum varchar(100),currentTime varchar(4000),url varchar(4000),duration varchar(4000),state varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table onCreate makes is dropped, so all cached responses, flags and records are
		// lost on upgrade; dropping data_cache already removes its index, which makes the later
		// index drop a no-op.
		db.execSQL("drop table if exists download_info_news");
		db.execSQL("drop table if exists download_info");
		db.execSQL("drop table if exists download_info_magazine");
		db.execSQL("drop table if exists download_info_novel");
		db.execSQL("drop table if exists data_cache");
		db.execSQL("drop index if exists index_cache");
		db.execSQL("drop table if exists play_record");
		db.execSQL("drop table if exists player");

		// Recreating after the drops yields the same schema as a fresh install.
		onCreate(db);
	}
	
	public void checkVersionCreate(SQLiteDatabase db,int mNewVersion){

		int mOldVersion = db.getVersion();
		// Does nothing when the stored version already equals mNewVersion.
		if(mOldVersion != mNewVersion) {
			db.beginTransaction();
			try {
				
				// Version 0 marks a database never set up, so it gets the schema created rather
				// than dropped and rebuilt.
				if (mOldVersion == 0) {
					onCreate(db);
				
				} else {
					onUpgrade(db, mOldVersion, mNewVersion);
				}
				
				// Reached only when creation or upgrade did not throw; otherwise endTransaction
				// rolls the changes back, the version stays old and the next call tries again.
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

	}

}
