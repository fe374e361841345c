/*
 * Shows past newspaper issues in a grid and loads them page by page from NewsNetService. onCreate
 * builds the views, then initData requests the first page; onResume resets page_no to 1 and
 * requests it again. A header pull reloads page 1 and replaces the grid contents, while a footer
 * pull requests the next page and appends to it. The flag field carries that replace-or-append
 * choice to the shared response callback. That callback fills the list given to IndexListAdapter
 * and then ends both refresh indicators.
 */
package com.cyrano.jcrb.newspaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.adapter.IndexListAdapter;
import com.cyrano.jcrb.util.GlobalActivity;
import com.cyrano.jcrb.widget.PullToRefreshView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历刊
 */
public class NewsOldPeriodicalActivity extends GlobalActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private NewsNetService netService;
	SharedPreferences userinfo;
	private GridView gridview;
	private IndexListAdapter indexListAdapter;//适配器
	private List<News> list;	
	PullToRefreshView mPullToRefreshView; // 列表上下拉刷新
	
	/**
	 * Page size sent with page_no on each request; after two footer pulls the request carries 12
	 * and 3.
	 */
	private int perpage_count = 12;  // 每页大小
	private int page_no = 1;           // 页码
	/**
	 * True when the next successful response should clear the list before adding (first page),
	 * false when the new items go after the current ones.
	 */
	private boolean flag = false;
	private TextView footer;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zynews_oldperiodical);
		
		initView();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		/** 获取配置数据 */
		userinfo = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		
		/** 初始化服务 */
		netService = new NewsNetService(getApplicationContext());
		
		list = new ArrayList<News>();
		
		/** 初始化下拉刷新模型 */
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		
		/** 初始化书架控件 */
		gridview =(GridView)findViewById(R.id.gridview);
		indexListAdapter = new IndexListAdapter(NewsOldPeriodicalActivity.this, list);
		
		/** 设置刷新监听 */
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		/** 设置书架适配器 */
		gridview.setAdapter(indexListAdapter);
		
		footer = (TextView) findViewById(R.id.footer);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		flag = true;
		loadHistoryNewsPaper();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		/** 重新加载历史报纸 */
		page_no = 1;
		initData();
	}
	
	
	/**
	 * 历史报纸
	 */
	public void loadHistoryNewsPaper(){			
			netService.getHistoryNewsPaperByPaging(perpage_count, page_no, new NetCallBackInterface() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					System.out.println("历时报纸返回值:"+jsonObject);
					if(jsonObject!=null){
						try {
							// Items are parsed only when a result array exists and its first
							// element has no status_code; otherwise the list is left as it was.
							if (jsonObject.has("result")&&
									!jsonObject.getJSONArray("result").getJSONObject(0).has("status_code")) {							
								if(flag){
									list.clear();
								}else{
                                    // When appending, the footer text is shown;
                                    // onFooterPreparRefresh hides it again.
                                    footer.setVisibility(View.VISIBLE);									
								}
								Gson gson = new GsonBuilder().disableHtmlEscaping().create(); 
								try {
                                    // Gson decodes the result array text into News objects and
                                    // adds them to the same list the adapter was built with;
                                    // notifyDataSetChanged then redraws the grid.
                                    list.addAll(gson.<ArrayList<News>>fromJson(jsonObject.getString("result"), new TypeToken<List<News>>(){}.getType()));
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}
								indexListAdapter.notifyDataSetChanged();
							} 
						} catch (JsonSyntaxException e) {
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
					// This point is reached for both parsed and ignored responses, ending
					// whichever pull started the request.
					mPullToRefreshView.onHeaderRefreshComplete("");
					mPullToRefreshView.onFooterRefreshComplete();
				}
			});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number advances before the request, and flag false makes the response append.
		page_no++;		
		flag = false;
		loadHistoryNewsPaper();
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page_no = 1;
		flag = true;
		loadHistoryNewsPaper();
	}
	
	@Override
	public void onFooterPreparRefresh() {
		footer.setVisibility(View.GONE);		
	}
}
