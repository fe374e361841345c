/*
 * Supplies ListView rows for a list of PlayRecord entries, inflating list_item_player and
 * recycling rows through a ViewHolder kept in each row's tag. getView paints a row from its
 * position: a striped background, a highlight and play flag for the row chosen by setSelectItem,
 * the record's name, its duration or 未播放, a spinner in place of the duration while loading, and a
 * 1-based number.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.listen.model.PlayRecord;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.List;

public class PlayerAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<PlayRecord> listItems; // 信息集合
	private LayoutInflater listContainer; // 视图容器
	/**
	 * -1 matches no row because positions start at 0, so nothing is highlighted until
	 * setSelectItem is called.
	 */
	private int selectItem=-1;

	static class ViewHolder { // 自定义控件集合
		public TextView nameAndNumRemark;
		public TextView duration;
		public RelativeLayout mainLayout;
		public ImageView playflag;
		public TextView number;
		public LinearLayout circleProgressBar;
	}


	/**
	 * 初始化
	 * 
	 * @param context
	 * @param listItems
	 */
	public PlayerAdapter(Context context, List<PlayRecord> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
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
		final ViewHolder viewHolder;
		
		// With no recycled row a new one is inflated, and its ViewHolder is stored as the tag so
		// later rebinds skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.list_item_player, null);
			viewHolder.nameAndNumRemark = (TextView) convertView.findViewById(R.id.nameAndNumRemark);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
			viewHolder.number = (TextView) convertView.findViewById(R.id.number);
			viewHolder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.mainLayout); 
			viewHolder.playflag = (ImageView) convertView.findViewById(R.id.playflag);
			viewHolder.circleProgressBar = (LinearLayout) convertView.findViewById(R.id.circleProgressBar);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final PlayRecord playRecord = listItems.get(position);
		
		// Rows 0, 2, 4… get itemlist_float_bg and odd rows get empty_image; this runs before the
		// selection check so the back_bg highlight can override it.
		if (position % 2 == 0) {
			viewHolder.mainLayout.setBackgroundResource(R.drawable.itemlist_float_bg); 
		} else {
			viewHolder.mainLayout.setBackgroundResource(R.drawable.empty_image);
		}
		
		// Hidden first because a recycled row may still show the flag from the row it displayed
		// before.
		viewHolder.playflag.setVisibility(View.GONE);
		if(position == selectItem){
			viewHolder.mainLayout.setBackgroundResource(R.drawable.back_bg);
			viewHolder.playflag.setVisibility(View.VISIBLE);
		}
		
		
		viewHolder.nameAndNumRemark.setText(playRecord.getName()); // 名称序号备注
		
		// A non-empty duration must be a decimal integer string, because Integer.parseInt throws
		// on anything else; null or "" shows 未播放.
		if (playRecord.getDuration() != null && !playRecord.getDuration().equals("")) {
			viewHolder.duration.setText(GlobalUtil.changeDuration(Integer.parseInt(playRecord.getDuration()))); // 播放时长
		} else {
			viewHolder.duration.setText("未播放"); 
		} 
		
		// While loading, the spinner takes the duration's place, and the two are never visible
		// together.
		if (playRecord.isLoading()) {
			viewHolder.circleProgressBar.setVisibility(View.VISIBLE);
			viewHolder.duration.setVisibility(View.GONE);
		} else {
			viewHolder.circleProgressBar.setVisibility(View.GONE);
			viewHolder.duration.setVisibility(View.VISIBLE);
		}
		
		// Position 0 shows "1".
		viewHolder.number.setText((position+1)+"");
		return convertView;
	}

	/**
	 * Only stores the index; rows change after the list view redraws, for example after
	 * notifyDataSetChanged, which this method does not call.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	
}
