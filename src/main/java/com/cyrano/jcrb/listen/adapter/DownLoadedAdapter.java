/*
 * Lists downloaded audio as rows of running number, episode name and duration. Each DownloadInfo
 * is unwrapped to its Storytelling before binding, and views are reused through a ViewHolder tag.
 * getItem and getItemId give null and 0, so an entry has to be looked up in the list by position.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.listen.model.DownloadInfo;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 已下载音频列表适配器. Clicks and the context menu belong to the list.
 */
public class DownLoadedAdapter extends BaseAdapter {
	private List<DownloadInfo> listItems; // 信息集合
	private LayoutInflater listContainer; // 视图容器

	static class ViewHolder {
		public TextView order;
		public TextView nameAndNumRemark;
		public TextView duration;
	}

	public DownLoadedAdapter(Context context, List<DownloadInfo> listItems) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int arg) {
		return null;
	}

	public long getItemId(int arg) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_downloaded, null);
			viewHolder.order = (TextView) convertView.findViewById(R.id.order);
			viewHolder.nameAndNumRemark = (TextView) convertView.findViewById(R.id.nameAndNumRemark);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each DownloadInfo in the list must carry a Storytelling, because its name and duration
		// are read straight away.
		Storytelling storytelling = listItems.get(position).getStorytelling();
		// The shown number is position plus one, so the first row reads 1, and the numbers shift
		// when an entry is removed.
		viewHolder.order.setText((position + 1) + "");
		viewHolder.nameAndNumRemark.setText(storytelling.getName());
		// duration is shown as raw text, whereas PlayRecordAdapter formats its time through
		// GlobalUtil.changeDuration.
		viewHolder.duration.setText(storytelling.getDuration());
		return convertView;
	}
}
