/*
 * A tab that lists one row per class with its latest item. onCreateView only inflates the layout
 * and finds the list. onActivityCreated then builds the adapter and the click handler, creates
 * NewsNetService, and loads data. The reply's "result" is parsed by Gson into a YuQing list and
 * passed to refreshData. A click opens either the questionnaire screen or the article screen,
 * depending on the class id. The adapter must exist before initData, because the callback writes
 * into it.
 */
package com.cyrano.jcrb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.model.YuQing;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsArticleActivity;
import com.cyrano.jcrb.newspaper.YuQingInvestigateActivity;
import com.cyrano.jcrb.newspaper.adapter.YuQingAdapter;
import com.cyrano.zgzyyb.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 舆情 tab: one row per class with its latest item. The class name opens the class list
 * (YuQingAdapter); the rest of the row opens the latest item.
 */
public class YuQingFragment extends GlobalFragment {
	private ListView listview;
	private YuQingAdapter yuQingAdapter;
	private NewsNetService newsNetService;

	public YuQingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied to the root view.
		View mView = inflater.inflate(R.layout.tab_yuqing_fragment, null);
		listview = (ListView) mView.findViewById(R.id.listview);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		yuQingAdapter = new YuQingAdapter(context);
		listview.setAdapter(yuQingAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem is typed as YuQing here, so the row's class and its latest item come
				// straight from the adapter's data.
				YuQing yuQing = yuQingAdapter.getItem(position);
				Intent intent = new Intent();
				// Class "155" is the questionnaire.
				if (yuQing.getClass_id().equals("155")) {
					// Both branches pass the latest item's public_opinion_id, but under different
					// extra keys, each matching the screen it opens.
					intent.putExtra("detail_id", yuQing.getLatest().getPublic_opinion_id());
					intent.setClass(context, YuQingInvestigateActivity.class);
				} else {
					intent.putExtra("article_id", yuQing.getLatest().getPublic_opinion_id());
					// The key is spelled "atricle_type", and the receiving screen must read it
					// with this exact spelling.
					intent.putExtra("atricle_type", 1);
					// The title shows as the fixed prefix followed by the class name.
					intent.putExtra("title", "舆情-" + yuQing.getClass_name());
					intent.setClass(context, NewsArticleActivity.class);
				}
				startActivity(intent);
			}
		});
		newsNetService = new NewsNetService(context);
		initData();
	}

	private void initData() {
		newsNetService.getLatestnewsList(new NetCallBackInterface() {
			@Override
			public void onSuccess(JSONObject jsonResult) {
				// The reply can arrive after the fragment has detached, so the getActivity check
				// skips updating the adapter then; a null or "result"-less reply also leaves the
				// list unchanged.
				if (jsonResult != null && jsonResult.has("result") && getActivity() != null) {
					try {
						// result is read back as a JSON string and then parsed by Gson using a
						// TypeToken, which keeps the List<YuQing> element type.
						List<YuQing> list = new Gson().fromJson(jsonResult.getString("result"),
								new TypeToken<List<YuQing>>() {
								}.getType());
						yuQingAdapter.refreshData(list);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
