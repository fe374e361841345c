/*
 * Shows newspaper pages in a grid of page images with page-number labels, and opens the page's
 * article view on tap. An image is looked up first in CacheService under a name built from its
 * path, then in a map of soft references keyed by the full path, and is downloaded on a background
 * thread only if both miss. A finished download fills both caches and is handed to the UI thread
 * through a Handler, where the view's tag decides whether it is still shown.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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

import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GridAdapter extends BaseAdapter {
	private List<News> listItems;
	private LayoutInflater listContainer;
	private Context context;
	/**
	 * 图片缓存
	 */
	private Map<String, SoftReference<Drawable>> imageCache = 
			Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	
	private SharedPreferences userinfo;//用户登录信息
	private NewsNetService netService;
	private ExecutorService executorService;//图片加载线程池
	@Override
	public int getCount() {
		return listItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public GridAdapter(Context context, List<News> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context); 
		this.listItems = listItems;
		this.userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		this.netService = new NewsNetService(context);
		// One worker thread, so downloads run one after another.
		executorService = Executors.newFixedThreadPool(1);
	}   


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.zynews_grid_item_book,null);
			viewHolder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageView);
			viewHolder.pageNum = (TextView) convertView.findViewById(R.id.pageNum);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		// An item with a null image leaves the view's current picture as it is.
		// The view is tagged with the image it now shows; a download for another image is not set on it.
		viewHolder.imageView.setTag(listItems.get(position).getImage());
		if(listItems.get(position).getImage() != null){
			// Slashes become underscores for the cache name, so "a/b/c.jpg" is looked up as
			// "a_b_c.jpg", the same name used when a download is stored.
			Bitmap map = CacheService.getInstance(context).getImageInCache(listItems.get(position).getImage().replaceAll("\\/", "_"));
			if(map != null) {
				viewHolder.imageView.setImageBitmap(map);
			} else {
				loadImage(listItems.get(position).getImage(), viewHolder.imageView);
			}
		}
		viewHolder.pageNum.setText("第"+listItems.get(position).getPage_number()+"版");
	
		// The listener is set again on each bind, so a recycled cell opens the item at its current
		// position.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Only a non-empty stored user id sends the read report; the page opens either
				 // way, without waiting for the reply.
				 if(!userinfo.getString("userid", "").equals("")){
		        		netService.readedArticle(userinfo.getString("userid", ""),userinfo.getString("username", ""),listItems.get(position).getItem_id(), new NetCallBackInterface() {							
						@Override
						public void onSuccess(JSONObject jsonResult) {
							Log.v("WEBREAD", "杂志到最新阅读");
						}
				 });
				 }
						Intent intent = new Intent();
						intent.putExtra("item_id", listItems.get(position).getItem_id());
						intent.putExtra("page_number", listItems.get(position).getPage_number());
						intent.putExtra("item_name", listItems.get(position).getItem_name() + listItems.get(position).getVolume());
						intent.setClass(context, NewsInfoActivity.class);
						context.startActivity(intent);
					}
		});
		return convertView;

	}
	
	private void loadImage(final String url,final ImageView imageView) {
		// A soft reference may have been cleared under memory pressure; the entry then stays in
		// the map and the image is downloaded again.
		if(imageCache.containsKey(url)) {
			SoftReference<Drawable> reference = imageCache.get(url);
			if(reference.get() != null) {
				imageView.setImageDrawable(reference.get());
				return;
			}
 		}
		
		// Bound to the calling thread, which is the UI thread in getView, so posted work may touch
		// views.
		final Handler handler = new Handler();
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String imageName = url.substring(url.lastIndexOf("/")+1);
					// Only the last segment is encoded, and URLEncoder's "+" for a space is turned
					// into "%20": ".../dir/a b.jpg" becomes ".../dir/a%20b.jpg".
					String imageUrl = url.substring(0,url.lastIndexOf("/"))+"/"+URLEncoder.encode(url.substring(url.lastIndexOf("/")+1),"UTF-8").replaceAll("\\+", "%20");
					final Drawable drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), imageName);
					imageCache.put(url, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(url.equals(imageView.getTag())){
								imageView.setImageDrawable(drawable);
							}
							// Stored even if the view has moved on, so a later bind finds the
							// image in CacheService.
							CacheService.getInstance(context).imageCache(url.replaceAll("\\/", "_"), ((BitmapDrawable)drawable).getBitmap());
						}
					});
				} catch (Exception e) {
					// A failed download caches and shows nothing, so the view keeps its current
					// picture.
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	
	class ViewHolder {
		AsyncImageView imageView;
		TextView pageNum;
	} 

}
