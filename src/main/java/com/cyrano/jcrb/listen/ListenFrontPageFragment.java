/*
 * Lists the listening categories on the front page and offers them in the side menu.
 * onActivityCreated loads preferences, creates the net service, builds the progress dialog and
 * adapter, sets up the buttons, then requests the channel list. The callback refills the shared
 * category list in place. The menu button turns the loaded categories into Menu entries for the
 * host activity. The search button opens SearchActivity.
 */
package com.cyrano.jcrb.listen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.adapter.IndexListAdapter;
import com.cyrano.jcrb.listen.adapter.ChannelListAdapter;
import com.cyrano.jcrb.listen.model.Category;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.Menu;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听首页
 *
 */
public class ListenFrontPageFragment extends GlobalFragment implements View.OnClickListener{
	private ListView listview;
	private List<Category> menuList;
	private ChannelListAdapter channelListAdapter;
	private IndexListAdapter indexListAdapter;
	private List<Magazine> list;
	private ProgressDialog progressDialog;
	/**侧滑菜单设置*/
	private ImageView showMenu;
	/** 搜索 */
	private ImageView searchBtn;
	/** 用户信息 */
	SharedPreferences userinfo;
	private ListenNetService netService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.listen_frontpage, container, false);
		listview = (ListView) mView.findViewById(R.id.listview);
		showMenu=(ImageView)mView.findViewById(R.id.showMenu);
		searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userinfo = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		netService = new ListenNetService(context.getApplicationContext());
		// initView must come before initData, which shows the dialog and fills the list and
		// adapter created there.
		initView();
		initHandler();
		initData();
	}
	
	
	private void initData() {
		progressDialog.show();
		netService.getChannel(new NetCallBackInterface(){
			public void onSuccess(JSONObject jsonResult) {
				// A missing "result" key leaves the previous categories in place and only cancels
				// the dialog.
				if(jsonResult != null && jsonResult.has("result")){
					// Clearing before adding stops a repeated load from duplicating entries. The
					// adapter holds this same list, so notifyDataSetChanged is enough.
					menuList.clear();
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		    		try {
		    			menuList.addAll(gson.fromJson(jsonResult.getString("result"),new TypeToken<List<Category>>(){}.getType()));
		    			channelListAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						// A parse failure leaves the list empty, and the dialog is still cancelled.
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Cancelled on every callback, whether or not parsing worked.
				progressDialog.cancel();
			}
		});
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		// 数据加载中对话框
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		list=new ArrayList<Magazine>();
		menuList=new ArrayList<Category>();
		channelListAdapter = new ChannelListAdapter(getActivity(), menuList);
		listview.setAdapter(channelListAdapter);
	}

	private void initHandler() {
		// 侧滑切换
		showMenu.setOnClickListener(this);
		// 搜索
		searchBtn.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		GlobalUtil.back(getActivity());
	}

	@Override
	public void onDestroy() {
		System.gc();
		// Dismisses the dialog if the fragment is destroyed while it is still showing.
		progressDialog.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(showMenu)){
			List<Menu> list = new ArrayList<Menu>();
			// Each category becomes one Menu that carries only its catid and name. Before the
			// channel callback arrives menuList is empty, so an empty list is passed to showLeft.
			for(int i=0;i<menuList.size();i++){
				Menu menu  = new Menu(null, null, "", null, null, null, null, null, menuList.get(i).getCatid(), 
						menuList.get(i).getName());
				list.add(menu);
			}
			((JcrbActivity)getActivity()).showLeft(list);
		}else if(v.equals(searchBtn)){
			Intent intent = new Intent();
			intent.setClass(context, SearchActivity.class);
			startActivity(intent);
		}
	}
}
