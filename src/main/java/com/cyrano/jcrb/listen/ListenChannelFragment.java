/*
 * Shows the audio items of one listening category in a grid, loaded from the network through
 * ListenNetService. onActivityCreated creates the net service and preferences and sets up the menu
 * and search buttons. It loads data only when both the category id and name were passed to the
 * constructor. refreshData can also be called directly to switch category. Each load shows a
 * progress dialog, sets the title, parses the "result" array into Storytelling objects and puts a
 * new adapter on the grid.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.listen.adapter.ListenChannelAdapter;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.magazine.SearchActivity;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenChannelFragment extends GlobalFragment implements View.OnClickListener {
	String listen_name, listen_id;
	List<Storytelling> list;
	private ProgressDialog progressDialog;
	TextView channel_name;
	GridView gridView;
	ListenChannelAdapter adapter;
	SharedPreferences userinfo;
	private ListenNetService netService;
	/**侧滑菜单设置*/
	private ImageView showMenu;
	/** 搜索 */
	private ImageView searchBtn;
	
	/**
	 * Leaves the id and name null, so onActivityCreated does no initial load.
	 */
	public ListenChannelFragment() {
	}
	
	public ListenChannelFragment(String listen_id, String listen_name) {
		this.listen_id = listen_id;
		this.listen_name = listen_name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.magazine_channel, container, false);
		channel_name = (TextView) mView.findViewById(R.id.channel_name);
		gridView = (GridView) mView.findViewById(R.id.gridView);
		showMenu=(ImageView)mView.findViewById(R.id.showMenu);
		searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initHandler();
		// Runs after initView because refreshData needs netService.
		if(listen_id!=null && listen_name!=null)
			refreshData(listen_id, listen_name);
	}
	
	private void initHandler(){
		// 侧滑切换
		showMenu.setOnClickListener(this);
		// 搜索
		searchBtn.setOnClickListener(this);
	}

	private void initView() {
		netService=  new ListenNetService(getActivity());
		userinfo = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public void refreshData(String catid, String name) {
		// 数据加载中对话框
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("数据加载中...");
		// Each call makes a new list, which the adapter built in the callback then holds.
		list = new ArrayList<Storytelling>();
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		channel_name.setText(name);
		netService.getStorytellingByCategoryId(catid, new NetCallBackInterface(){
			public void onSuccess(JSONObject jsonResult) {
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				// Without a "result" key the grid keeps its previous adapter, but the dialog is
				// still hidden.
				if (jsonResult != null && jsonResult.has("result")) {
					list.clear();
					try {
						list.addAll(gson.fromJson(
										jsonResult.getString("result"),
										new TypeToken<List<Storytelling>>() {
										}.getType()));
					} catch (JsonSyntaxException e) {
						// Parse errors are rethrown unchecked, so the hide call below is not
						// reached in that case.
						throw new RuntimeException(e);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
					// The list was replaced for this load, so a new adapter is set instead of
					// notifying the old one.
					adapter = new ListenChannelAdapter(getActivity(), list);
					gridView.setAdapter(adapter);
				}
				progressDialog.hide();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Passes no menu list to the host activity's side menu. Any other view opens
		// SearchActivity.
		if(v.equals(showMenu)){
			((JcrbActivity)getActivity()).showLeft(null);
		}else if(v.equals(searchBtn)){
			Intent intent = new Intent();
			intent.setClass(context, SearchActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
