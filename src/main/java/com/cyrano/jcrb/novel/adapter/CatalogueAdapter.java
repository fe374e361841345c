/*
 * Feeds a ListView one row per Chapter showing its subject, and reuses rows through a ViewHolder
 * stored in the view's tag. getItem returns null and getItemId returns 0 for every position, so
 * click handlers must look chapters up in their own copy of the list.
 */
package com.cyrano.jcrb.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.novel.model.Chapter;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 图书目录列表适配器: one row per chapter. Taps are handled by the list (header at position 0).
 */
public class CatalogueAdapter extends BaseAdapter {
	private List<Chapter> listItems;
	private LayoutInflater listContainer;

	static class ViewHolder {
		TextView chapters_name;
	}

	public CatalogueAdapter(Context context, List<Chapter> listItems) {
		this.listContainer = LayoutInflater.from(context);
		// The list is kept by reference, not copied, so the caller's later changes show up on the
		// next redraw.
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg) {
		return null;
	}

	@Override
	public long getItemId(int arg) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout's own root layout parameters are not applied
			// from the ListView.
			convertView = listContainer.inflate(R.layout.list_item_catalogue, null);
			holder.chapters_name = (TextView) convertView.findViewById(R.id.chapters_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, which avoids a findViewById on every
			// bind.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.chapters_name.setText(listItems.get(position).getSubject());
		return convertView;
	}
}
