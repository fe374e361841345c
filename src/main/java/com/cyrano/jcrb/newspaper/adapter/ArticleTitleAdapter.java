/*
 * Binds a newspaper's table of contents to list rows, where each entry is either a page (is_page
 * 1) or an article on it. getView styles each row by that kind. The row click reacts to articles
 * only: it checks read_flag before redirect opens NewsArticleActivity with the entry's page id and
 * the item name given to the constructor.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.newspaper.NewsArticleActivity;
import com.cyrano.jcrb.util.ToastUtil;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 文章标题列表适配器
 * 
 */
public class ArticleTitleAdapter extends BaseAdapter {
	private String item_name;
	private Context context;
	private List<NewsArticle> listItems;//数据集合
	private LayoutInflater listContainer;//视图容器	
	private News magazine;//杂志对象
	private SharedPreferences userinfo;//用户信息

	//静态类，用于视图复用
	static class ViewHolder {
		TextView chapters_name;
		TextView noofchapter;
		ImageView bookflag;
		RelativeLayout root;	
		View divideline;
	}

	/**
	 * 实例化Adapter
	 * @param context
	 * @param listItems	数据源
	 */
	public ArticleTitleAdapter(Context context, List<NewsArticle> listItems,String item_name) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.userinfo = context.getSharedPreferences("userinfo",Activity.MODE_PRIVATE);		

		this.listItems = listItems;
		this.item_name = item_name;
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
		
		// 获取list_item布局文件的视图
		if (convertView == null) {
			holder = new ViewHolder();			
			/*获取list布局文件view*/
			convertView = listContainer.inflate(R.layout.zynews_list_item_chapters, null);
			
			holder.chapters_name = (TextView) convertView.findViewById(R.id.chapters_name);
			holder.noofchapter = (TextView)convertView.findViewById(R.id.noofchapter);
			holder.root= (RelativeLayout)convertView.findViewById(R.id.root);
			holder.bookflag = (ImageView)convertView.findViewById(R.id.bookflag);
			holder.divideline = convertView.findViewById(R.id.divideline);
			
			//设置Holder
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		
		// 获取数据
		ListItemView item = new ListItemView();	
     
		NewsArticle article = listItems.get(position);
		item.name = article.getPage_name();
		item.number = article.getPage_number(); 
		item.item_id = article.getArticle_id();
		
			// Each branch sets visibility, size, colour and background of every child, since a
			// recycled row may still carry the other kind's styling. Any is_page value other than
			// 1 gets the article style.
			if (article.getIs_page()==1) {// 判断是版面还是文章
				holder.bookflag.setVisibility(View.VISIBLE);
				holder.noofchapter.setVisibility(View.VISIBLE);
				// The label reads 第N版, with N the page number; for example, page number 3 gives
				// 第3版.
				holder.noofchapter.setText(Html.fromHtml("第" + item.number + "版"));
				//采用sp单位
				holder.chapters_name.setTextSize(23.0f);
				holder.chapters_name.setTextColor(Color.parseColor("#181818"));
				holder.noofchapter.setTextSize(23.0f);
				holder.root.setBackgroundResource(R.drawable.zynews_bookcoverinner_bg);
				
				holder.chapters_name.setText(Html.fromHtml(item.name));
				holder.divideline.setVisibility(View.GONE);
			} else {
				//采用sp单位				
				holder.chapters_name.setTextSize(18.0f);
				holder.chapters_name.setTextColor(Color.parseColor("#808080"));				
				holder.noofchapter.setVisibility(View.GONE);
				holder.bookflag.setVisibility(View.GONE);
				holder.root.setBackgroundResource(R.drawable.empty_image);				
				holder.chapters_name.setText(Html.fromHtml(item.name));
				holder.divideline.setVisibility(View.VISIBLE);
			}
			// The position is copied into a final local so the click listener, reattached on every
			// bind, reads the entry this row now shows.
			final int location = position;
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only is_page 0 entries react; page rows and any other value do nothing. A
					// read_flag other than the string 1, including null, shows a toast instead of
					// opening the article.
					if (listItems.get(location).getIs_page()==0) {
						if(!"1".equals(listItems.get(location).getRead_flag())){
							ToastUtil.showMessage(context,"激活绑定手机之后才能阅读报纸文章",0);
						}else{
							redirect(location);
						}
					}
				}
			});
		return convertView;
	}
	public final class ListItemView {
		public String bookflag;
		public String item_id;
		public String name;
		public String number;
		public String imageflag;
	}
	
	/**
	 * 跳转到文章阅读页
	 * @param position 文章位置
	 */
	private void redirect(int position){
		Intent intent = new Intent();				
		// The target reads the entry's page id from the article_id extra and the name passed to
		// this adapter from item_name.
		intent.putExtra("article_id", listItems.get(position).getPage_id());	
		intent.putExtra("item_name",this.item_name);
		intent.setClass(context, NewsArticleActivity.class);
		context.startActivity(intent);
	}
}
