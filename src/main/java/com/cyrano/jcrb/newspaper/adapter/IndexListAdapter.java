/*
 * Shows magazine issues in a grid, each cell a cover image with its volume text, and on tap opens
 * the issue in NewsInfoActivity. The adapter holds the caller's list itself, not a copy, so
 * changes to it show after the list view redraws. When a user id is stored, a tap first sends a
 * read report through a new NewsNetService, without waiting for its reply.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsInfoActivity;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class IndexListAdapter extends BaseAdapter {
	// 数据源
	private List<News> listItems;
	public int count = 0;
	private Context context;
	private SharedPreferences userinfo;//用户登录信息
	/**
	 * 线程池
	 */
	private ExecutorService executorService;
	
	private LayoutInflater listContainer;

	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns no item, and every row reports id 0; rows are reached through the list by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public IndexListAdapter(Context context, List<News> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		executorService = Executors.newFixedThreadPool(1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New cells are inflated and their views looked up once; recycled ones reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.magazine_grid_item,null);
			viewHolder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageView);
			viewHolder.sourcenum = (TextView) convertView.findViewById(R.id.sourcenum);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		News news = listItems.get(position);
		viewHolder.sourcenum.setText(news.getVolume());
		// The cover URL is handed to the view on every bind, so a recycled cell gets the URL of
		// its new item.
		viewHolder.imageView.setUrl(news.getCover_img());
		final int location=position;
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        	// Login data is read at tap time, so a login made after the adapter was built
		        	// is honoured; an empty or missing user id skips the report.
		        	if(!userinfo.getString("userid", "").equals("")){
		        		NewsNetService nn = new NewsNetService(context); 
		        		nn.readedArticle(userinfo.getString("userid", ""),userinfo.getString("username", ""),listItems.get(location).getItem_id(), new NetCallBackInterface() {							
						@Override
						public void onSuccess(JSONObject jsonResult) {
							Log.v("WEBREAD", "杂志到最新阅读");
						}
						});
		        	}
			
						// The item id and the name with its volume are passed on, as the other openers do. No page number is sent here.
						Intent intent = new Intent();
						intent.putExtra("item_id", listItems.get(location).getItem_id());
						intent.putExtra("item_name", listItems.get(location).getItem_name()+listItems.get(location).getVolume());
						
						intent.setClass(context, NewsInfoActivity.class);
						context.startActivity(intent);
					}
			
		});
		return convertView;

	}

	
	class ViewHolder {
		AsyncImageView imageView;
		TextView sourcenum;
	}

}
