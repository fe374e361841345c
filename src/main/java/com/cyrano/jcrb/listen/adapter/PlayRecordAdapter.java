/*
 * Lists play records as rows holding the book and episode name, plus a line telling where playback
 * stopped or that it never started. Views are reused through a ViewHolder tag, and getItem and
 * getItemId give null and 0.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 播放记录列表适配器: book and episode name, and where playing stopped.
 */
public class PlayRecordAdapter extends BaseAdapter {
	private List<PlayRecord> listItems; // 信息集合
	private LayoutInflater listContainer; // 视图容器

	static class ViewHolder {
		public TextView nameAndNumRemark;
		public TextView currentTime;
	}

	public PlayRecordAdapter(Context context, List<PlayRecord> listItems) {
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
			convertView = listContainer.inflate(R.layout.list_item_playrecord, null);
			viewHolder.nameAndNumRemark = (TextView) convertView.findViewById(R.id.nameAndNumRemark);
			viewHolder.currentTime = (TextView) convertView.findViewById(R.id.currentTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PlayRecord playRecord = listItems.get(position);
		// Book name and episode name are joined with one space. Under string concatenation, a null
		// part appears as the text null.
		viewHolder.nameAndNumRemark.setText(playRecord.getBelongsTo_name() + " " + playRecord.getName());
		// currentTime is the stopped position in ms, as PlayerService saves it.
		if (playRecord.getCurrentTime() != null && !playRecord.getCurrentTime().equals("")) {
			// currentTime must parse as an int, because Integer.parseInt throws
			// NumberFormatException on anything else, such as "12.5". The parsed number is
			// formatted by GlobalUtil.changeDuration before display.
			viewHolder.currentTime.setText("上次播放到 " + GlobalUtil.changeDuration(Integer.parseInt(playRecord.getCurrentTime())));
		} else {
			// Both a null and an empty currentTime count as not played.
			viewHolder.currentTime.setText("未播放");
		}
		return convertView;
	}
}
