/*
 * Shows side-menu entries as one-line rows. The list starts empty and is replaced whole by
 * refreshList, which calls notifyDataSetChanged so the list redraws. For each row, the text comes
 * from the first name field that is set.
 */
package com.cyrano.jcrb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.model.Menu;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧边菜单列表. Each section fills a different name: magazine name, novel class_name or audio
 * listen_name.
 */
public class MenuAdapter extends BaseAdapter {
	private List<Menu> listItems = new ArrayList<Menu>();
	private LayoutInflater listContainer;

	static class ViewHolder {
		TextView name;
	}

	public MenuAdapter(Context context) {
		this.listContainer = LayoutInflater.from(context);
	}

	public void refreshList(List<Menu> list) {
		// The caller's list is stored by reference, so later changes to it appear the next time
		// rows are drawn.
		listItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.menu_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Menu menu = listItems.get(position);
		// The order decides which field wins: name, then class_name, then listen_name. An entry
		// with all three null still falls through to listen_name.
		if (menu.getName() != null) {
			holder.name.setText(menu.getName());
		} else if (menu.getClass_name() != null) {
			holder.name.setText(menu.getClass_name());
		} else {
			holder.name.setText(menu.getListen_name());
		}
		return convertView;
	}
}
