/*
 * Shows a list of YuQing entries as rows holding only their title. The adapter starts empty and
 * keeps its own list, which refreshData replaces wholesale before asking the list view to redraw.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.model.YuQing;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicsAdapter extends BaseAdapter {
	private List<YuQing> listItems=new ArrayList<YuQing>();
	private Context context;
	private LayoutInflater inflater;
	private List<YuQing> yuQings;

	public DynamicsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public YuQing getItem(int position) {
		return  listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Copies the given entries into the adapter's own list, so later changes to the caller's list
	 * are not seen until the next call. s must not be null, and an empty list clears the rows.
	 */
	public void refreshData(List<YuQing> s) {
		listItems.clear();
		listItems.addAll(s);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its holder in its tag, so inflating and view lookup
		// happen only for new rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.dynamics_item,null);
			viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.txt_title.setText(listItems.get(position).getTitle());
		
		return convertView;

	}
	
	static class ViewHolder {
		TextView txt_title;
	}

}
