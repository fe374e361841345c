/*
 * Shows the magazines of one category in a grid and opens a tapped magazine's cover screen.
 * onCreateView binds the views. onActivityCreated then creates the net service and preferences,
 * wires the listeners and, when both category id and name are set, loads through refreshData.
 * refreshData fetches the category's magazines and parses the response's "result" field with Gson
 * into list, which both the grid adapter and the tap handler read. A tap reports a click for the
 * magazine, records it as read when a user id is stored, and starts the cover activity with its
 * ids.
 */
package com.cyrano.jcrb.magazine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.JcrbActivity;
import com.cyrano.jcrb.magazine.adapter.ChannelShelfAdapter;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.ui.fragment.GlobalFragment;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineChannelFragment extends GlobalFragment implements
		View.OnClickListener {

	private ProgressDialog progressDialog;
	TextView channel_name;
	String catid, name;
	
	GridView gridView;
	ChannelShelfAdapter adapter;
	List<Magazine> list;
	MagazineNetService netService;
	private ImageView showMenu, searchBtn;
	SharedPreferences userinfo;
	/**
	 * The no-argument constructor leaves catid and name null, so onActivityCreated skips the first
	 * load and data only appears once refreshData is called from outside.
	 */
	public MagazineChannelFragment(){
		
	}
	public MagazineChannelFragment(String catid, String name) {
		this.catid = catid;
		this.name = name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.magazine_channel, container,
				false);
		channel_name = (TextView) mView.findViewById(R.id.channel_name);
		gridView = (GridView) mView.findViewById(R.id.gridView);
		showMenu = (ImageView) mView.findViewById(R.id.showMenu);
		searchBtn = (ImageView) mView.findViewById(R.id.searchBtn);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initHandler();
		if (catid != null && name != null)
			refreshData(catid, name);
	}

	private void initHandler() {
		showMenu.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes the list from the latest answered refreshData, which is the
				// same list the current adapter was built on.
				String magazinename = list.get(position).getMagazinename();
				String catalogid = list.get(position).getCatalogid();
				String catid = list.get(position).getCatid();
				String magazineid = list.get(position).getMagitemid();
				String sourcenum = list.get(position).getSourcenum();
				String coverimgurl = list.get(position).getImage();
				intent.putExtra("magazineid", magazineid);
				intent.putExtra("catalogid", catalogid);
				intent.putExtra("sourcenum", sourcenum);
				intent.putExtra("catid", catid);
				intent.setClass(getActivity(), MagazineBookCoverActivity.class);
				// Integer.parseInt throws NumberFormatException for a non-numeric magazine id, and
				// that happens before the reading record and startActivity.
				netService.addMagazineClick(Integer.parseInt(magazineid), new CallBackInterface() {
					
					@Override
					public void onSuccess(int responseType, JSONObject jsonResult,
							JSONArray jsonArray) {
						Log.v("WEBREAD", "杂志点击");
					}
				});
				// An absent user id defaults to "" and skips the reading record, while the click
				// count above is still sent.
				if (!userinfo.getString("userid", "").equals("")) {
					// 阅读最新
					netService.readedArticle(
							userinfo.getString("userid", ""),
							magazineid,
							magazinename,
							sourcenum,
							coverimgurl,
							catalogid,
							list.get(
									position).getCatid(), new CallBackInterface() {

								@Override
								public void onSuccess(int responseType,
										JSONObject jsonResult, JSONArray jsonArray) {
									Log.v("WEBREAD", "杂志到最新阅读");
								}
							});
				}

				// The cover screen starts right after both report calls are made, and their
				// callbacks only log.
				startActivity(intent);

			}

		});
		
	}

	private void initView() {
		// initView must run before initHandler and refreshData, since refreshData uses netService
		// and the tap handler reads userinfo.
		netService = new MagazineNetService(this.getActivity());
		userinfo = getActivity().getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
	}

	/**
	 * Each call creates a new ProgressDialog. list is replaced, and the grid gets a new adapter,
	 * only when the response arrives, so a tap meanwhile reads the list the grid still shows.
	 */
	public void refreshData(String catid, String name) {
		progressDialog = new ProgressDialog(this.getActivity());
		progressDialog.setMessage("数据加载中...");
		
		// Starting with an empty list keeps list non-null before the first response, although the
		// grid has no adapter until a response arrives.
		if (list == null)
			list = new ArrayList<Magazine>();
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		channel_name.setText(name);
		netService.getMagazineByCategoryId(catid, new CallBackInterface() {

			@Override
			public void onSuccess(int responseType, JSONObject jsonResult,
					JSONArray jsonArray) {
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				// A null response, or one without "result", leaves list and the adapter unchanged
				// but still hides the dialog below.
				if (jsonResult != null && jsonResult.has("result")) {
					// getActivity() returns null once the fragment is detached, and then both the
					// parse and the adapter update are skipped.
					if (getActivity() != null) {
						try {
							list = gson.fromJson(
									jsonResult.getString("result"),
									new TypeToken<List<Magazine>>() {
									}.getType());

						} catch (JsonSyntaxException e) {
							// A malformed payload is rethrown unchecked, which ends the callback
							// before the dialog is hidden.
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}

						adapter = new ChannelShelfAdapter(getActivity(), list);
						gridView.setAdapter(adapter);
					}
				}

				// hide keeps the dialog object, and the next refreshData builds a fresh one
				// anyway.
				progressDialog.hide();

			}

		});
	}

	@Override
	public void onClick(View v) {
		// The menu button passes null to showLeft, so no category list goes with it.
		if (v.equals(showMenu)) {
			((JcrbActivity) getActivity()).showLeft(null);
		} else if (v.equals(searchBtn)) {
			Intent intent = new Intent();
			// context is not declared here, so it comes from GlobalFragment.
			intent.setClass(context, SearchActivity.class);
			startActivity(intent);
		}

	}
	@Override
	public void onDestroy() {
		// System.gc() only requests a collection before the fragment is torn down.
		System.gc();
		super.onDestroy();
	}

}
