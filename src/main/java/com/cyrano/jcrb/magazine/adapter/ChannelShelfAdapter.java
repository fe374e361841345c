/*
 * Shows magazine covers as grid cells and opens a magazine's cover screen when a cell is tapped.
 * Each bind points the cell's AsyncImageView at the cover URL; a finished load is saved in
 * CacheService under a key made from that URL, and a failed load falls back to the bitmap saved
 * there, if any. A tap records a click for the magazine, sends a reading record when a user id is
 * stored, then starts MagazineBookCoverActivity with the magazine's ids.
 */
package com.cyrano.jcrb.magazine.adapter;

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

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.MagazineBookCoverActivity;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelShelfAdapter extends BaseAdapter {
	// 定义Context
	private Context context;

	/**
	 * Preferences file "userinfo"; a non-empty "userid" there turns on the reading record sent on
	 * tap.
	 */
	SharedPreferences userinfo;
	
	MagazineNetService netService;
	// 存放控件
	private LayoutInflater listContainer;
	private List<Magazine> listItems;// 存放控件集合
	

	public ChannelShelfAdapter(Context context, List<Magazine> data) {
		this.context = context;
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		netService = new MagazineNetService(context);

		listItems = data;
	}

	public int getCount() {
		return listItems.size();// 返回数组的长度
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// 自定义视图
		if (convertView == null) {
			holder = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.grid_item_book, null);

			// 获取控件对象
			holder.image = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			holder.collectArticleflag = (ImageView) convertView
					.findViewById(R.id.collectArticleflag);
			holder.delImage = (ImageView) convertView.findViewById(R.id.delImage);
			// 设置控件集到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A fresh object per bind holding this cover URL; the load listener captures it, so it
		// caches under this cell's URL.
		final ListItemView item = new ListItemView();
		Magazine magazine = listItems.get(position);

		item.coverimgurl = magazine.getImage();
		// Both icons are hidden on every bind, recycled or not; nothing in this adapter shows
		// them.
		holder.collectArticleflag.setVisibility(View.GONE);
		holder.delImage.setVisibility(View.GONE);
		
		holder.image.setUrl(item.coverimgurl);

		holder.image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Fields are read from the list at tap time, using the position captured at bind.
				final String magazineName = listItems.get(position).getMagazinename();
				final String catalogid = listItems.get(position).getCatalogid();
				final String catid = listItems.get(position).getCatid();
				final String magazineid = listItems.get(position).getMagitemid();
				final String sourcenum = listItems.get(position).getSourcenum();
				final String imagePath = listItems.get(position).getImage();
				intent.putExtra("magazineid", magazineid);
				intent.putExtra("catalogid",catalogid);
				intent.putExtra("sourcenum", sourcenum);
				intent.putExtra("catid", catid);
				intent.setClass(context, MagazineBookCoverActivity.class);
				//统计点击或阅读
				netService.addMagazineClick(Integer.parseInt(magazineid), new CallBackInterface(){
					public void onSuccess(int requestType, JSONObject jsonObject, JSONArray jsonArray) {
						Log.v("WEBREAD", "杂志点击");
					}
				});
				// The activity starts without waiting for either request; their callbacks only
				// log.
				if (!userinfo.getString("userid", "").equals("")) {
					netService.readedArticle(userinfo.getString("userid", ""), magazineid, magazineName,sourcenum, imagePath, catalogid, listItems.get(position).getCatid(), new CallBackInterface(){
						public void onSuccess(int requestType, JSONObject jsonObject, JSONArray jsonArray) {
							Log.v("WEBREAD", "杂志到最新阅读");
						}
					});
				}
				context.startActivity(intent);
			}
		});
		
		holder.image.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener(){
			@Override
			public void onLoadingStarted(AsyncImageView imageView) {
				
			}

			@Override
			public void onLoadingEnded(AsyncImageView imageView, Bitmap image) {
				// The cache key is the URL with each "/" turned into "_", e.g. "a/b/c.jpg" becomes
				// "a_b_c.jpg"; GridAdapter uses the same key, so covers saved by either adapter
				// are found by the other.
				if(context != null && item.coverimgurl != null){
					CacheService.getInstance(context.getApplicationContext())
					.imageCache(item.coverimgurl.replaceAll("\\/", "_"), image);
				}
			}

			@Override
			public void onLoadingFailed(AsyncImageView imageView,
					Throwable throwable) {	
				// On a failed load, a cover saved earlier under the same key is shown instead;
				// with none, the view is left as it is.
				if (context != null && item.coverimgurl != null) {
					Bitmap cachedImage = CacheService.getInstance(
							context.getApplicationContext()).getImageInCache(
							item.coverimgurl.replaceAll("\\/", "_"));
					if (cachedImage != null) {
						imageView.setImageBitmap(cachedImage);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * ListView Item子项类
	 */
	public final class ListItemView {
		public String coverimgurl;
		public String collectArticleflag;
	}

	/**
	 * Cell views, kept in the cell's tag so a recycled cell reuses them.
	 */
	static class ViewHolder {
		AsyncImageView image;
		ImageView collectArticleflag;
		ImageView delImage;
	}
}
