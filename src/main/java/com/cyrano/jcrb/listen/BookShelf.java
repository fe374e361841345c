/*
 * Shows three bookshelf views and lets the user act on them: finished downloads in a grid, queued
 * or running downloads in a list, and play history in a second list. Each view is filled from the
 * Dao whenever its tab is chosen. The fragment re-applies the current tab in onResume, so
 * returning to the screen always reloads from the database. All transfers go through the single
 * shared Constants.downloader. Row clicks, context menus and the options menu start, pause or
 * delete work through it. A receiver, registered between onStart and onStop, patches the
 * downloading list in place as start, pause and progress broadcasts arrive.
 */
package com.cyrano.jcrb.listen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.adapter.DownLoadingAdapter;
import com.cyrano.jcrb.listen.adapter.PlayRecordAdapter;
import com.cyrano.jcrb.listen.adapter.StorytellingDownloadAdapter;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.LoadInfo;
import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.net.DownLoadCallBackInterface;
import com.cyrano.jcrb.net.Downloader;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.util.Constants;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

public class BookShelf extends GlobalFragment{

	private TextView downloadBtn;
	private TextView playRecordBtn;
	private TextView downloadingBtn;
	private ListView downloadListView;
	private ListView playListview;
	private GridView gridView;  
	/**
	 * Rows for the finished-downloads grid (tab "1"). Each is refilled by getDownLoaded on every
	 * visit to that tab.
	 */
	private List<DownloadInfo> storytellingList;
	/**
	 * Rows for the downloading list (tab "2"). Context-menu positions index directly into this
	 * list, and the broadcast receiver mutates it, so it must stay in step with
	 * downLoadingAdapter.
	 */
	private List<DownloadInfo> downloadStorytellingList;
	/**
	 * Rows for the play-history list (tab "3"), indexed by the positions of items 12 and 13 in the
	 * context menu.
	 */
	private List<PlayRecord> playRecordList;
	private StorytellingDownloadAdapter storytellingAdapter;
	private DownLoadingAdapter downLoadingAdapter;
	private PlayRecordAdapter playRecordAdapter;
	private Dao dao;
	private SharedPreferences settingInfo;
	private ProgressDialog progressDialog;
	/**
	 * Selected tab: "1" finished, "2" downloading, "3" play history. The value survives between
	 * onResume calls, so the same tab is restored.
	 */
	private String tab_tag="1";
	BroadcastRec receiver;
	
	public BookShelf() {
		super();
	}
	
	/**
	 * A null tag keeps the default "1", so the fragment opens on the finished-downloads grid.
	 */
	public BookShelf(String tag) {
		if(tag!=null){
			tab_tag=tag;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_tab_bookshelf, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The Dao and preferences must exist before initView and initHandler. The list loaders and
		// the click handlers both read them.
		dao=new Dao(getActivity());
		// Only the WIFI_FLAG boolean is read from this store. It defaults to false when absent,
		// which skips every Wi-Fi confirmation dialog.
		settingInfo=getActivity().getSharedPreferences("SETTING_PREFERNAME", Context.MODE_PRIVATE);
		initView();
		initHandler();
	}
	
	/**
	 * Must run after initView, because it attaches listeners to the list views that initView looks
	 * up.
	 */
	private void initHandler(){
		//设置播放列表监听
		playListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				Intent intent=new Intent();
				intent.setClass(getActivity(), PlayerActivity.class);
				Bundle bundle=new Bundle();
				// Both "id" and "belongsTo_id" carry the record's belongsTo_id, so the player
				// receives the same value under two keys.
				bundle.putString("id", playRecordList.get(position).getBelongsTo_id());
				bundle.putString("belongsTo_id", playRecordList.get(position).getBelongsTo_id());
				bundle.putString("currentUrl", playRecordList.get(position).getUrl());
				bundle.putString("belongsTo_name", playRecordList.get(position).getBelongsTo_name());
				bundle.putString("from", "source_playerlist");
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.side_fade_in_right, R.anim.action_fade_out);
			}
		});
		
		// Item ids 12 and 13 are handled in onContextItemSelected. They must not collide with ids
		// 10 and 11 used by the downloading list, since both menus share that handler.
		playListview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo contextMenuInfo) {
				menu.setHeaderTitle("菜单");
				menu.add(0, 12, 0, "播放");
				menu.add(0, 13, 0, "删除");
			}
		});
		
		//下载列表监听
		downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int location, long id) {
				// Any running transfer is paused first, even if the clicked row is not started
				// afterwards. At most one download is ever active.
				if(Constants.downloader!=null){
					Constants.downloader.pause();
				}
				// A row in state 2 (the state ACTION_DOWNSTART sets) is left alone. Clicking it
				// only pauses, and for other states a new download of that row begins.
				if(downloadStorytellingList.get(location).getStorytelling().getDownload_state()!=2){
					// With WIFI_FLAG on and no Wi-Fi, the user must confirm before download runs.
					// Otherwise it starts at once.
					if(settingInfo.getBoolean("WIFI_FLAG", false) && !GlobalUtil.isWifi(getActivity())){
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("您当前没有开启wifi,确定下载?");
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								download(location);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.create().cancel();
							}
						});
						builder.create().show();
					}else{
						download(location);
					}
				}
			}
		});
		
		downloadListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo contextMenuInfo) {
				android.widget.AdapterView.AdapterContextMenuInfo menuInfo = (android.widget.AdapterView.AdapterContextMenuInfo)contextMenuInfo;
				menu.setHeaderTitle("菜单");
				// The label of item 10 depends on the row's state: "pause" for state 2 and
				// "download" otherwise. Both labels reach the same handler branch.
				if(downloadStorytellingList.get(menuInfo.position).getStorytelling().getDownload_state()==2){
					menu.add(0, 10, 0, "暂停");
				}else{
					menu.add(0, 10, 0, "下载");
				}
				menu.add(0, 11, 0, "删除");
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every branch below uses menuInfo.position against whichever list matches the item id.
		// Ids 10 and 11 index downloadStorytellingList, while 12 and 13 index playRecordList.
		final android.widget.AdapterView.AdapterContextMenuInfo menuInfo = (android.widget.AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		if (item.getItemId() == 10) {
			if(Constants.downloader!=null){
				Constants.downloader.pause();
			}
			// After the shared pause above, a row in state 2 needs nothing more. This is how the
			// "pause" label takes effect.
			if(downloadStorytellingList.get(menuInfo.position).getStorytelling().getDownload_state() == 2){
				return false;
			}
			//检测网络
			if(settingInfo.getBoolean("WIFI_FLAG", false) && !GlobalUtil.isWifi(getActivity())){
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("您当前没有开启wifi,确定下载?");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(menuInfo.position);
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().cancel();
					}
				});
				builder.create().show();
			}else{
				download(menuInfo.position);
			}
		}else if(item.getItemId() == 11){
			//删除下载任务
			if(downloadStorytellingList.get(menuInfo.position).getStorytelling().getDownload_state() == 2){
				//停止当前的下载
				if(Constants.downloader!=null){
					Constants.downloader.pause();
				}
				dao.delete(downloadStorytellingList.get(menuInfo.position).getStorytelling().getUrl());
				downloadStorytellingList.remove(menuInfo.position);
				downLoadingAdapter.notifyDataSetChanged();
				//继续下载下一个任务
				if(menuInfo.position < downloadStorytellingList.size()){
					download(menuInfo.position);
				}
			}else{
				// A row that is not downloading is simply removed from the database by URL and
				// from the list. No transfer is touched.
				dao.delete(downloadStorytellingList.get(menuInfo.position).getStorytelling().getUrl());
				downloadStorytellingList.remove(menuInfo.position);
				downLoadingAdapter.notifyDataSetChanged();
			}
		}else if(item.getItemId()==12){
			Intent intent=new Intent();
			intent.setClass(getActivity(), PlayerActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("id", playRecordList.get(menuInfo.position).getBelongsTo_id());
			bundle.putString("belongsTo_id", playRecordList.get(menuInfo.position).getBelongsTo_id());
			bundle.putString("currentUrl", playRecordList.get(menuInfo.position).getUrl());
			bundle.putString("belongsTo_name", playRecordList.get(menuInfo.position).getBelongsTo_name());
			bundle.putString("from", "source_playerlist");
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.side_fade_in_right, R.anim.action_fade_out);
		}else if(item.getItemId()==13){
			// The play record is deleted by its URL, then the same position is dropped from the
			// in-memory list so the adapter matches the database.
			dao.deletePlayerRecord(playRecordList.get(menuInfo.position).getUrl());
			playRecordList.remove(menuInfo.position);
			playRecordAdapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}
	
	
	private void download(int location){
		// Replaces the shared downloader with one bound to the row's Storytelling. Later pause and
		// isDownloading calls anywhere act on this instance.
		Constants.downloader=new Downloader(downloadStorytellingList.get(location).getStorytelling(),getActivity(),null);
		// The transfer begins only after getDownloaderInfo reports success. Nothing in this
		// method reacts to any other outcome.
		Constants.downloader.getDownloaderInfo(new DownLoadCallBackInterface(){
			@Override
			public void onSuccess(LoadInfo loadInfo) {
				Constants.downloader.download();
			}
		});
	}
	
	private void initView(){
		progressDialog=new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		
		// Views are looked up on the activity, not on the inflated fragment view. They are found
		// only because the fragment's layout is attached by the time onActivityCreated runs.
		gridView=(GridView)getActivity().findViewById(R.id.gridView);
		downloadBtn=(TextView)getActivity().findViewById(R.id.downloadBtn);
		downloadingBtn=(TextView)getActivity().findViewById(R.id.downloadingBtn);
		playRecordBtn=(TextView)getActivity().findViewById(R.id.playRecordBtn);
		downloadListView=(ListView)getActivity().findViewById(R.id.listView);
		playListview=(ListView)getActivity().findViewById(R.id.playListview);
		
		//初始化点击
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab("1");
			}
		});
		
		downloadingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab("2");
			}
		});
		
		playRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab("3");
			}
		});
		
		// The adapters are given these list objects directly. Later loads clear and refill the
		// same instances rather than replacing them, so the adapters keep seeing the current data.
		storytellingList=new ArrayList<DownloadInfo>();
		downloadStorytellingList=new ArrayList<DownloadInfo>();
		playRecordList=new ArrayList<PlayRecord>();
		
		storytellingAdapter=new StorytellingDownloadAdapter(getActivity(), storytellingList);
		playRecordAdapter=new PlayRecordAdapter(getActivity(), playRecordList);
		downLoadingAdapter=new DownLoadingAdapter(getActivity(), downloadStorytellingList);
		
		gridView.setAdapter(storytellingAdapter);
		playListview.setAdapter(playRecordAdapter);
		downloadListView.setAdapter(downLoadingAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		//注册广播
		receiver=new BroadcastRec();
		getActivity().registerReceiver(receiver, new IntentFilter("ACTION_DOWNPROCESS"));
		getActivity().registerReceiver(receiver, new IntentFilter("ACTION_DOWNSTART"));
		getActivity().registerReceiver(receiver, new IntentFilter("ACTION_DOWNPAUSE"));
	}

	@Override
	public void onStop() {
		super.onStop();
		//注销广播
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 切换
	 * @param tag (1：下载完成的列表， 2：下载列表，3:播放列表)
	 */
	private void changeTab(String tag){
		// Stored before the views switch so that populateMenu and initData see the new tab. Any
		// tag other than "1" or "2" falls through to the play-history view.
		tab_tag=tag;
		if(tag.equals("1")){
			downloadBtn.setSelected(true);
			downloadingBtn.setSelected(false);
			playRecordBtn.setSelected(false);
			playListview.setVisibility(View.GONE);
			downloadListView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			// Each tab switch reloads its data from the Dao, so switching back and forth always
			// shows database state.
			getDownLoaded();
		}else if(tag.equals("2")){
			downloadBtn.setSelected(false);
			downloadingBtn.setSelected(true);
			playRecordBtn.setSelected(false);
			playListview.setVisibility(View.GONE);
			downloadListView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			getDownLoading();
		}else{
			downloadBtn.setSelected(false);
			downloadingBtn.setSelected(false);
			playRecordBtn.setSelected(true);
			playListview.setVisibility(View.VISIBLE);
			downloadListView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			getPlayRecord();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the remembered tab, so the visible list is reloaded each time the fragment
		// resumes. A tag outside "1" to "3" matches no branch and loads nothing.
		initData();
	}
	
	private void initData() {
		if(tab_tag.equals("1")){
			changeTab("1");
		}else if(tab_tag.equals("2")){
			changeTab("2");
		}else if(tab_tag.equals("3")){
			changeTab("3");
		}
	}
	
	/**
	 * 已下载的列表
	 */
	private void getDownLoaded(){
		// The dialog is shown and cancelled within the same synchronous call around the query. The
		// toast fires only when the query returns no rows.
		progressDialog.show();
		storytellingList.clear();
		storytellingList.addAll(dao.qryDownLoadedStorytelling());
		storytellingAdapter.notifyDataSetChanged();
		progressDialog.cancel();
		if(storytellingList.size()==0){
			ToastUtil.showMessage(getActivity(), "下载记录为空", Toast.LENGTH_SHORT);
		}
	}
	
	private void getDownLoading(){
		progressDialog.show();
		downloadStorytellingList.clear();
		downloadStorytellingList.addAll(dao.qryAllDownLoadingStorytellingItems());
		downLoadingAdapter.notifyDataSetChanged();
		
		// Scrolls the list so the row whose URL matches GlobalUtil.getCurrentDownload() is at the
		// top. The loop does not stop at a match, so the last matching row wins. A null current
		// download scrolls nowhere.
		if(downloadStorytellingList.size()>0){
			Storytelling storytelling = GlobalUtil.getCurrentDownload();
			for (int i = 0; i < downloadStorytellingList.size(); i++) {
				if(storytelling!=null && downloadStorytellingList.get(i).getStorytelling().getUrl().equals(storytelling.getUrl())){
					downloadListView.setSelectionFromTop(i, 0);
				}
			}
		}
		
		progressDialog.cancel();
		if(downloadStorytellingList.size()==0){
			ToastUtil.showMessage(getActivity(), "没有正在下载的任务", Toast.LENGTH_SHORT);
		}
	}
	
	private void getPlayRecord(){
		progressDialog.show();
		playRecordList.clear();
		playRecordList.addAll(dao.qryPlayRecords());
		playRecordAdapter.notifyDataSetChanged();
		progressDialog.cancel();
		if(playRecordList.size()==0){
			ToastUtil.showMessage(getActivity(), "没有播放记录", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void populateMenu(Menu menu) {
		//下载列表中
		if (downloadStorytellingList.size() > 0 && tab_tag.equals("2")) {
			menu.add(0, 1, 0, "删除全部");
			if (Constants.downloader != null && Constants.downloader.isDownloading()) {
				menu.add(0, 2, 0, "暂停下载");
			} else {
				menu.add(0, 3, 0, "继续下载");
			}
		}
		
		//播放记录中
		if (playRecordList.size() > 0 && tab_tag.equals("3")) {
			menu.add(0, 4, 0, "清空播放纪录");
		}
	}

	@Override
	public void onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == 1) {
			// The running transfer is paused before the confirmation appears. Choosing cancel
			// therefore still leaves downloads paused.
			if (Constants.downloader != null && Constants.downloader.isDownloading()) {
				Constants.downloader.pause();
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("确定全部删除?");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears both the database table and the in-memory list, then refreshes the
					// adapter so the visible list empties.
					dao.deleteAllDownLoading();
					downloadStorytellingList.clear();
					downLoadingAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.create().cancel();
				}
			});
			builder.create().show();
		} else if (item.getItemId() == 2) {
			//暂停
			if (Constants.downloader != null && Constants.downloader.isDownloading()) {
				Constants.downloader.pause();
			}
		} else if (item.getItemId() == 3) {
			//检测网络
			if(settingInfo.getBoolean("WIFI_FLAG", false) && !GlobalUtil.isWifi(getActivity())){
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("您当前没有开启wifi,确定下载?");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Storytelling storytelling =GlobalUtil.getCurrentDownload();
						if(storytelling!=null){
							Constants.downloader =new Downloader(storytelling,getActivity(),null);
							Constants.downloader.getDownloaderInfo(new DownLoadCallBackInterface() {
								@Override
								public void onSuccess(LoadInfo loadInfo) {
									Constants.downloader.download();
								}
							});
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().cancel();
					}
				});
				builder.create().show();
			}else{
				Storytelling storytelling =GlobalUtil.getCurrentDownload();
				if(storytelling!=null){
					Constants.downloader =new Downloader(storytelling,getActivity(), null);
					Constants.downloader.getDownloaderInfo(new DownLoadCallBackInterface() {
						@Override
						public void onSuccess(LoadInfo loadInfo) {
							Constants.downloader.download();
						}
					});
				}	
			}
		} else if(4 == item.getItemId()){
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("确定全部清空?");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears every play record from the database, then empties the list so the
					// adapter shows none.
					dao.deleteAllPlayerRecord();
					playRecordList.clear();
					playRecordAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					builder.create().cancel();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * Matches rows by comparing the Storytelling id with the intent's "id" extra, then updates
	 * progress or state and refreshes downLoadingAdapter.
	 */
	public class BroadcastRec extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if ("ACTION_DOWNPROCESS".equals(action)) {
				Bundle bundle=intent.getExtras();
				String id = bundle.getString("id");
				long process = bundle.getLong("process");
				if(downloadStorytellingList!=null){
					for (int i = 0; i <downloadStorytellingList.size(); i++) {
						if(downloadStorytellingList.get(i).getStorytelling().getId().equals(id)){
							// Only progress values divisible by 5 are stored, which limits adapter
							// refreshes. For example, 37 is ignored and 40 is recorded. The value
							// 100 passes this check before the row is removed below.
							if(process%5==0){
								downloadStorytellingList.get(i).setDownloadProcess(process);
								downLoadingAdapter.notifyDataSetChanged();
							}
							//下载完成
							if(process==100){
								// A finished download leaves the downloading list. It appears in
								// the finished grid only when tab "1" is reloaded from the Dao.
								downloadStorytellingList.remove(i);
								downLoadingAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}else if("ACTION_DOWNPAUSE".equals(action)){
				Bundle bundle=intent.getExtras();
				String id = bundle.getString("id");
				if(downloadStorytellingList!=null){
					for (int i = 0; i <downloadStorytellingList.size(); i++) {
						if(downloadStorytellingList.get(i).getStorytelling().getId().equals(id)){
							// State 3 is set on pause. Row clicks and the item-10 handler treat it
							// like any state other than 2, so the row can be started again.
							downloadStorytellingList.get(i).getStorytelling().setDownload_state(3);
							downLoadingAdapter.notifyDataSetChanged();
						}
					}
				}
			}else if("ACTION_DOWNSTART".equals(action)){
				Bundle bundle=intent.getExtras();
				String id = bundle.getString("id");
				if(downloadStorytellingList!=null){
					for (int i = 0; i <downloadStorytellingList.size(); i++) {
						if(downloadStorytellingList.get(i).getStorytelling().getId().equals(id)){
							// State 2 is the value that the click handler, the context-menu label
							// and the delete branch all check to treat a row as the running
							// download.
							downloadStorytellingList.get(i).getStorytelling().setDownload_state(2);
							downLoadingAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
