/*
 * Shows newspaper page covers in a grid, each with an optional 第N版 label. refreshData replaces the
 * adapter's own list and redraws. Tapping a cover reports the read through NewsNetService when a
 * user id is stored, and in every case opens NewsInfoActivity for that page. A loaded cover bitmap
 * is saved to CacheService.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsInfoActivity;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelShelfAdapter extends BaseAdapter
{   private Context context;
	/**
	 * The list is owned by the adapter and empty until refreshData runs, so getCount is 0 before
	 * the first call.
	 */
	private List<News>listItems = new ArrayList<News>();
	private LayoutInflater listContainer;//视图容器		
	SharedPreferences userinfo;//用户信息
	NewsNetService netService;

	//静态类，用于视图复用
	static class ViewHolder {
		AsyncImageView image;
		ImageView delImage;
		ImageView collectArticleflag;
		TextView pageNum;
	}

	/**
	 * 实例化Adapter
	 * @param context
	 */
	public ChannelShelfAdapter(Context context) {
		this.context = context;		
		this.userinfo = context.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		this.listContainer = LayoutInflater.from(context);
		netService = new NewsNetService(context);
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
	
	public void refreshData(List<News> list){
		// Elements are copied, so later changes to the caller's list show only after the next
		// refreshData; a null list throws from addAll.
		listItems.clear();
		listItems.addAll(list);
		this.notifyDataSetChanged();
	}
	
	public final class ListItemView{
		public String coverimgurl;
		public String collectArticleflag;	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// 获取list_item布局文件的视图
		if (convertView == null) {
			holder = new ViewHolder();			
			/*获取list布局文件view*/
			convertView = listContainer.inflate(R.layout.grid_item_book, null);
			
			holder.image = (AsyncImageView) convertView.findViewById(R.id.imageView);
			holder.collectArticleflag = (ImageView)convertView.findViewById(R.id.collectArticleflag);
			holder.delImage = (ImageView)convertView.findViewById(R.id.delImage);
			holder.pageNum = (TextView)convertView.findViewById(R.id.pageNum);			
			//设置Holder
			convertView.setTag(holder);			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final News news = listItems.get(position);
		
		final int location = position;
		// The collect and delete icons are always hidden in this grid, including on recycled
		// cells.
		holder.collectArticleflag.setVisibility(View.GONE);
		holder.delImage.setVisibility(View.GONE);
		holder.image.setUrl(news.getImage());
			// The label shows only for a non-empty page number and is hidden otherwise, so a
			// recycled cell drops its earlier label.
			if(news.getPage_number()!=null&&!news.getPage_number().equals("")){
				holder.pageNum.setVisibility(View.VISIBLE);
				holder.pageNum.setText("第"+news.getPage_number()+"版");//第X版
			}else{
				holder.pageNum.setVisibility(View.GONE);
			}
	

		holder.image.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The read report needs a stored non-empty userid; its reply is only logged, and
				// the page opens without waiting for it.
				if(!userinfo.getString("userid","").equals("")){					
					//赋值已阅读
					netService.readedArticle(userinfo.getString("userid",""),
							userinfo.getString("username",""),
							listItems.get(location).getItem_id(),
							new NetCallBackInterface() {								
								@Override
								public void onSuccess(JSONObject jsonResult) {	
									Log.v("WEBREAD", "杂志到最新阅读");
								}
							});
				}
				Intent intent = new Intent();				
				intent.putExtra("page_number", listItems.get(location).getPage_number());
				intent.putExtra("item_id", listItems.get(location).getItem_id());
				// The item name extra joins the item name and volume with no separator.
				intent.putExtra("item_name", listItems.get(location).getItem_name()+listItems.get(location).getVolume());
				intent.setClass(context, NewsInfoActivity.class);				
				context.startActivity(intent);
				
			}
		});
		
		holder.image.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {			
			
			@Override
			public void onLoadingStarted(AsyncImageView imageView) {
				
			}
			
			@Override
			public void onLoadingFailed(AsyncImageView imageView, Throwable exception) {
			}
			
			@Override
			public void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap) {
				// 封面加载完成后写入缓存
				if (context != null&&news.getImage()!=null) {
					CacheService.getInstance(context.getApplicationContext()).imageCache(news.getImage().replaceAll("\\/", "_"), bitmap);
				}
			}
		});
		
		return convertView;
	}

}
