/*
 * Lists YuQing categories, each row with the category name and the title of its latest entry.
 * Tapping the name opens DynamicsActivity with the whole entry passed as a serializable extra. The
 * adapter keeps its own list, which refreshData swaps out wholesale before redrawing.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrano.jcrb.model.YuQing;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.DynamicsActivity;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

public class YuQingAdapter extends BaseAdapter {
	private List<YuQing> listItems = new ArrayList<YuQing>();
	private LayoutInflater listContainer;
	private Context context;
	private YuQing yuQing;
	private NewsNetService netService;
	private SharedPreferences userinfo;

	public YuQingAdapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		netService = new NewsNetService(this.context);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public YuQing getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Copies the entries in, so the caller's list can change later without affecting the rows;
	 * list must not be null.
	 */
	public void refreshData(List<YuQing> list) {
		listItems.clear();
		listItems.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.news_yuqing_item, null);
			viewHolder.className = (TextView) convertView.findViewById(R.id.className);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The field is overwritten on each bind, so it holds only the last row drawn; the click
		// handler reads its row from the list by position instead.
		yuQing = listItems.get(position);
		viewHolder.className.setText(yuQing.getClass_name());
		// Each entry must have a latest item; its title fills the second line.
		viewHolder.title.setText(yuQing.getLatest().getTitle());
		viewHolder.className.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YuQing clicked = listItems.get(position);
				// Class id "155" shows a toast instead of opening the detail screen, and any other
				// id opens it. Only the name text reacts to taps.
				if (clicked.getClass_id().equals("155")) {
					ToastUtil.showMessage(context, "调查问卷仅此一条", Toast.LENGTH_LONG);
				} else {
					Intent intent = new Intent(context, DynamicsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("yuQing", clicked);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView className;
		TextView title;
	}
}
