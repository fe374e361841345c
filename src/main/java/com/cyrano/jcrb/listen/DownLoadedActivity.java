/*
 * Shows the downloaded audio items of one group, whose id comes in the launching intent's "id"
 * extra, and lets the user play or delete them. onCreate builds the Dao, ties the views to one
 * shared list and adapter, fills that list from the Dao, then adds the list listeners. The same
 * list serves the adapter, playback and deletion. A tap or the context menu's play entry starts
 * PlayerActivity for that position. Delete removes the row from both the database and the list.
 */
package com.cyrano.jcrb.listen;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.db.Dao;
import com.cyrano.jcrb.listen.adapter.DownLoadedAdapter;
import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.ui.fragment.GlobalPlayActivity;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音频列表
 *
 */
public class DownLoadedActivity extends GlobalPlayActivity {
	/**后退*/
	private TextView goBack;
	/**返回首页*/
	private ImageView  goFrontPage;
	private List<DownloadInfo> storytellingList;
	private ListView listView;
	private DownLoadedAdapter downloadedAdapter;
	private TextView belongsToName;
	private Dao dao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloaded);
		// The Dao must exist before initData queries it. initView must also run before initData,
		// because it creates the list and adapter that initData fills.
		dao=new Dao(this);
		initView();
		initData();
		initHandler();
	}
	
	/** 初始化控件 */
	private void initView() {
		storytellingList=new ArrayList<DownloadInfo>();
		// The adapter keeps this same list instance, so later additions and removals only need
		// notifyDataSetChanged.
		downloadedAdapter = new DownLoadedAdapter(this, storytellingList);
		listView=(ListView) findViewById(R.id.listView);
		listView.setAdapter(downloadedAdapter);
		goBack = (TextView) findViewById(R.id.goBack);
		goFrontPage=(ImageView) findViewById(R.id.goFrontPage);
		belongsToName=(TextView) findViewById(R.id.belongsToName);
		
		goBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				backEvent();
			}
		});
		
		goFrontPage.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DownLoadedActivity.this, JcrbActivity.class);
				startActivity(intent);
				// Finishing after starting the home activity drops this screen from the back
				// stack.
				finish();
				overridePendingTransition(R.anim.side_fade_in_right, R.anim.action_fade_out);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		backEvent();
	}

	private void backEvent(){
		finish();
		// The left-side animation is shared by the back button and the system back key.
		overridePendingTransition(R.anim.side_fade_in_left, R.anim.action_fade_out);
	}

	private void initData() {
		Intent intent = getIntent();
		// Assumes the launching intent carries extras. The id selects which group's downloads the
		// Dao returns.
		String id = intent.getExtras().getString("id");
		storytellingList.addAll(dao.qryDownLoadedStorytellingItemsById(id));
		// With no rows the header keeps its layout text, and play later reads that text back as
		// the belongs-to name.
		if(storytellingList.size()>0){
			belongsToName.setText(storytellingList.get(0).getStorytelling().getBelongTo_name());
		}
		downloadedAdapter.notifyDataSetChanged();
	}
	
	private void initHandler(){
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(position);//点选列表播放
			}
		});
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("菜单");
				menu.add(0,0,0,"播放");     
				menu.add(0,1,0,"删除");
			}
		});
	}

	@Override
	public boolean  onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo =  (AdapterContextMenuInfo)item.getMenuInfo();
		// Item id 0 is the play entry added in onCreateContextMenu. Any other id, here only 1, is
		// handled as delete.
		if(item.getItemId()==0){
			play(menuInfo.position);
		}else{
			// The url is read before removal; after remove(position) the same index would point at
			// the next item.
			dao.delete(storytellingList.get(menuInfo.position).getStorytelling().getUrl());
			storytellingList.remove(menuInfo.position);
			downloadedAdapter.notifyDataSetChanged();
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 播放
	 * @param index 列表位置
	 */
	private void play(int index) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("belongsTo_id", storytellingList.get(index).getStorytelling().getBelongTo_id());
		bundle.putString("currentUrl", storytellingList.get(index).getStorytelling().getUrl());
		// The group name comes from the header view, which initData set from the first item.
		bundle.putString("belongsTo_name", belongsToName.getText().toString());
		// The "from" value tells PlayerActivity that the source is the downloaded list.
		bundle.putString("from", "downloaded");
		intent.putExtras(bundle);
		intent.setClass(DownLoadedActivity.this, PlayerActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.side_fade_in_right, R.anim.action_fade_out);
	}
}
