/*
 * Binds Comment objects to list_item_comment rows that show writer, date and content. A row is
 * inflated only when none is recycled, and its three TextViews are kept in a ViewHolder tag.
 * getItem and getItemId return null and 0 for every position, so comment data is read from the
 * list passed to the constructor.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.listen.model.Comment;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends BaseAdapter {
	private List<Comment> listItems; // 信息集合
	private LayoutInflater listContainer; // 视图容器

	static class ViewHolder {
		public TextView writer;
		public TextView date;
		public TextView content;
	}

	public CommentAdapter(Context context, List<Comment> listItems) {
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
			convertView = listContainer.inflate(R.layout.list_item_comment, null);
			// The writer view's id is spelled writter in the layout, so renaming it means changing
			// both places.
			viewHolder.writer = (TextView) convertView.findViewById(R.id.writter);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Comment comment = listItems.get(position);
		viewHolder.writer.setText(comment.getUser_name());
		// dateline is shown as the text it arrives as, with no date formatting.
		viewHolder.date.setText(comment.getDateline());
		viewHolder.content.setText(comment.getContent());
		return convertView;
	}
}
