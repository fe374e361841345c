/*
 * Lists the magazine categories and passes them to the left menu on request. onActivityCreated
 * reads the preferences and builds the net service on the application context. It then calls
 * initView, which creates the dialog, the shared menuList and its adapter, and initData, which
 * fills that same list in place from the category request so the adapter only needs a notify. That
 * order is required, because initData shows the dialog and writes into the menuList that initView
 * created. The menu button turns each category into a Menu carrying its catid and name.
 */
package com.cyrano.jcrb.magazine;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.cyrano.jcrb.magazine.adapter.ChannelListAdapter;
import com.cyrano.jcrb.magazine.model.Category;
import com.cyrano.jcrb.model.Menu;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineFrontPageFragment extends GlobalFragment  implements
View.OnClickListener{

	private List<Category> menuList;
	private MagazineNetService netService;
	private ChannelListAdapter channelListAdapter;
	private ListView listview;
	private ProgressDialog progressDialog;
	private ImageView showMenu, searchBtn;
	SharedPreferences userinfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.magazine_frontpage, container,
				false);
		listview = (ListView) mView.findViewById(R.id.listview);
		showMenu = (ImageView) mView.findViewById(R.id.showMenu);
		searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userinfo = getActivity()
				.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);// 实例化SharedPreferences对象
		netService = new MagazineNetService(this.context.getApplicationContext());
		initView();
		initHandler();
		initData();
	}

	private void initData() {
		progressDialog.show();
		netService.getCategory(new CallBackInterface() {

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {
				if (jsonResult != null && jsonResult.has("result")) {
					// Clearing before addAll makes a repeated response replace the categories
					// rather than append to them, and the adapter keeps its reference to the same
					// list object.
					menuList.clear();
					Gson gson = new GsonBuilder().disableHtmlEscaping()
							.create();
					try {
						menuList.addAll(gson.fromJson(
								jsonResult.getString("result"),
								new TypeToken<List<Category>>() {
								}.getType()));
									// A notify is needed because the list is changed in place
									// instead of a new adapter being set.
									channelListAdapter.notifyDataSetChanged();
					} catch (JsonSyntaxException e) {
						// The new exception carries neither message nor cause, and cancel below is
						// not reached, so the dialog stays open.
						throw new RuntimeException();
					} catch (JSONException e) {
						throw new RuntimeException();
					}
				}
				// This also runs when the response is null or lacks "result", closing the dialog
				// with the list untouched.
				progressDialog.cancel();
			}
		});
	}

	private void initView() {
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setMessage("数据加载中...");
		menuList = new ArrayList<Category>();
		channelListAdapter = new ChannelListAdapter(getActivity(),
				menuList);
		listview.setAdapter(channelListAdapter);

	}

	private void initHandler() {
		showMenu.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		GlobalUtil.back(getActivity());
	}
	
	@Override
	public void onDestroy() {
		System.gc();
		// initView created the dialog during onActivityCreated, so it exists here once the
		// fragment reached that step.
		progressDialog.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(showMenu)) {
			List<Menu> list = new ArrayList<Menu>();
			// Each Menu gets the category id and name, an empty string and nulls for the remaining
			// fields. Before the category response arrives, menuList is empty and showLeft
			// receives an empty list.
			for (int i = 0; i < menuList.size(); i++) {
				Menu menu = new Menu(menuList.get(i).getCatid(), menuList.get(i)
						.getName(), "", null, null, null, null, null, null, null);
				list.add(menu);
			}
			((JcrbActivity) getActivity()).showLeft(list);
		} else if (v.equals(searchBtn)) {
			Intent intent = new Intent();
			intent.setClass(context, SearchActivity.class);
			startActivity(intent);
		}

	}
	
}
