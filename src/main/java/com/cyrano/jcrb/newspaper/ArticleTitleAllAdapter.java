/*
 * Shows a newspaper's table of contents in a list. Rows whose is_page is 1 are page headers:
 * centered, size 23, with a "第N版" label, a cover background and a book icon. Other rows are plain
 * grey article titles with a divider. Views are recycled through a ViewHolder tag, so each branch
 * of getView must set every visibility, colour, gravity and background that the other branch
 * changes. Tapping an article row opens NewsArticleActivity only when its read flag is "1".
 * Tapping a header's book icon acts as the back button.
 */
package com.cyrano.jcrb.newspaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.List;

public class ArticleTitleAllAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<NewsArticle> listItems;
	private SharedPreferences userinfo;
	private News magazine;
	private String item_name;

	/**
	 * The context must be an Activity, because the book icon's click handler casts it to one.
	 */
	public ArticleTitleAllAdapter(Context context, List<NewsArticle> listItems,String item_name) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.listItems = listItems;
		this.item_name = item_name;
	}

	@Override
	public int getCount() {
		return listItems.size();// 显示的item条数
	}

	@Override
	public Object getItem(int arg) {
		// getItem returns null and getItemId returns 0, so row data must be read from listItems by
		// position.
		return null;
	}

	@Override
	public long getItemId(int arg) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemViewHolder = null;
		// A new row inflates the layout and keeps its child views in a ViewHolder set as the tag;
		// a recycled row takes the holder back from its tag instead of searching the views again.
		if (convertView == null) {
			listItemViewHolder = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(
					R.layout.zynews_list_item_chapters, null);

			listItemViewHolder.chapters_name = (TextView) convertView
					.findViewById(R.id.chapters_name);
			listItemViewHolder.noofchapter = (TextView) convertView
					.findViewById(R.id.noofchapter);
			listItemViewHolder.root = (RelativeLayout) convertView
					.findViewById(R.id.root);
			listItemViewHolder.bookflag = (ImageView) convertView
					.findViewById(R.id.bookflag);
			
			listItemViewHolder.divideline = convertView
					.findViewById(R.id.divideline);
			
			convertView.setTag(listItemViewHolder);
		} else {
			listItemViewHolder = (ViewHolder) convertView.getTag();
		}
		// 设置文字和图片
		ListItemView listItemView = new ListItemView();
		NewsArticle article = listItems.get(position);
		listItemView.name = article.getPage_name();
		listItemView.number = article.getPage_number();
		listItemView.item_id = article.getArticle_id();
		// Example: an entry with is_page 1 and page number "3" shows "第3版" in size 23 beside its
		// name, centered on the cover background, with the divider hidden.
		if (article.getIs_page() == 1) {
			listItemViewHolder.bookflag.setVisibility(View.VISIBLE);
			listItemViewHolder.noofchapter.setVisibility(View.VISIBLE);
			listItemViewHolder.noofchapter.setText(Html.fromHtml("第" + listItemView.number
					+ "版"));
			listItemViewHolder.chapters_name.setTextSize(23);
			
			listItemViewHolder.chapters_name.setTextColor(Color
				.parseColor("#181818"));
			
			listItemViewHolder.noofchapter.setTextSize(23);
			listItemViewHolder.root
					.setBackgroundResource(R.drawable.zynews_bookcover_history_bg);
			listItemViewHolder.root.setGravity(Gravity.CENTER);
			listItemViewHolder.chapters_name.setText(Html
					.fromHtml(listItemView.name));
			listItemViewHolder.divideline.setVisibility(View.GONE);
						
		} else {
			// Resets everything the header branch changed, so a recycled header view does not
			// carry its look into an article row.
			listItemViewHolder.chapters_name.setTextSize(18);
			listItemViewHolder.chapters_name.setTextColor(Color
					.parseColor("#808080"));
			listItemViewHolder.noofchapter.setVisibility(View.GONE);
			listItemViewHolder.bookflag.setVisibility(View.GONE);
			listItemViewHolder.root.setGravity(Gravity.LEFT);
			listItemViewHolder.root
					.setBackgroundResource(R.drawable.empty_image);
			
			listItemViewHolder.chapters_name.setText(Html
					.fromHtml(listItemView.name));
			listItemViewHolder.divideline.setVisibility(View.VISIBLE);
		}
		// 设置按钮

		final int location = position;
		listItemViewHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listItems.get(location).getIs_page() == 0) {
					if ("1".equals(listItems.get(location).getRead_flag())) {  
						redirect(location);
					} else {
						ToastUtil.showMessage(context, "激活绑定手机之后才能阅读报纸文章", 0);
					}
				}
			}
		});
		
		listItemViewHolder.bookflag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
		

		return convertView;
	}

	private void redirect(int location) {
		Intent intent = new Intent();
		
		// The row's page_id is sent under the key "article_id", and item_name is sent as both
		// "item_name" and "title".
		String article_id = listItems
				.get(location).getPage_id();
		intent.putExtra("article_id", article_id);
		intent.putExtra("item_name", item_name);
		intent.putExtra("title", item_name);
		intent.setClass(context, NewsArticleActivity.class);
		context.startActivity(intent);

	}

	public final class ListItemView { // 自定义控件集合
		public String name;
		public String number;
		public String item_id;
		public String imageflag;
		public String bookflag;
	}

	static class ViewHolder {
		TextView chapters_name;
		TextView noofchapter;
		RelativeLayout root;
		ImageView bookflag;
		View divideline;
	}

}
