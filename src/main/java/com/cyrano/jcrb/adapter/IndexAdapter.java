/*
 * Shows a list of Category, or of any subclass, as grid cells holding an icon from the entry's
 * drawable resource id and its name. Both child views are kept in a ViewHolder tag for reuse.
 * Unlike the list adapters that return null and 0, getItem returns the entry and getItemId returns
 * the position.
 */
package com.cyrano.jcrb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.jcrb.model.Category;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 首页目录弹出菜单的格子: 图标和名称.
 */
public class IndexAdapter extends BaseAdapter {
	private List<? extends Category> listItems;
	private LayoutInflater listContainer;

	static class ViewHolder {
		ImageView indexPic;
		TextView name;
	}

	public IndexAdapter(Context context, List<? extends Category> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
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
			convertView = listContainer.inflate(R.layout.grid_item_index, null);
			holder.indexPic = (ImageView) convertView.findViewById(R.id.indexPic);
			// The name text goes into the view whose id in grid_item_index is pageNum.
			holder.name = (TextView) convertView.findViewById(R.id.pageNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = listItems.get(position);
		// getDrawable must return a valid drawable resource id, because setImageResource loads it
		// directly.
		holder.indexPic.setImageResource(category.getDrawable());
		holder.name.setText(category.getName());
		return convertView;
	}
}
