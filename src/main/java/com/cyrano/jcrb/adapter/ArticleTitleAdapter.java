/*
 * Binds a list of MagazineArticle to rows that each show one subject. A row is inflated from
 * list_item_chapters only when no recycled view is passed in, and its TextView is kept in a
 * ViewHolder tag so reused rows skip findViewById. The subject goes through Html.fromHtml, so any
 * markup in it is rendered rather than shown as text.
 */
package com.cyrano.jcrb.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.model.MagazineArticle;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 杂志文章标题列表适配器. Row clicks are left to the list's OnItemClickListener.
 */
public class ArticleTitleAdapter extends BaseAdapter {
	private List<MagazineArticle> listItems;//数据集合
	private LayoutInflater listContainer;//视图容器

	static class ViewHolder {
		TextView chapters_name;
	}

	public ArticleTitleAdapter(Activity context, List<MagazineArticle> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		// The count follows the list given to the constructor, so a change to that list shows only
		// after notifyDataSetChanged is called on this adapter.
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
			// With a null parent, the layout_ attributes on the row's root are not applied, and
			// the ListView gives the row default layout params.
			convertView = listContainer.inflate(R.layout.list_item_chapters, null);
			holder.chapters_name = (TextView) convertView.findViewById(R.id.chapters_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set by setTag in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		// subject may carry a <font> tag (locked articles are greyed by the activity).
		holder.chapters_name.setText(Html.fromHtml(listItems.get(position).getSubject()));
		return convertView;
	}
}
