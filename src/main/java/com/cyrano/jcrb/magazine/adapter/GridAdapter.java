/*
 * Fills one shelf page with magazine covers and opens a magazine's cover screen on tap. Each cell
 * first tries the bitmap CacheService holds for its cover URL; on a miss it shows a placeholder
 * and hands the URL to loadImage. loadImage checks an in-memory map of soft references, then
 * downloads on a single worker thread and posts the result to the thread that called it, where the
 * bitmap is shown if the cell still wants that URL and saved to CacheService. Taps send a reading
 * record for a stored user and start MagazineBookCoverActivity.
 */
package com.cyrano.jcrb.magazine.adapter;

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

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.MagazineBookCoverActivity;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GridAdapter extends BaseAdapter {

	// 定义Context
	private Context context;

	private SharedPreferences userinfo;
	
	private MagazineNetService netService;
	
	/**
	 * One worker per adapter, so its downloads run one at a time in submit order.
	 */
	private ExecutorService executorService;// 线程池
	
	/**
	 * Cover URL to soft-referenced drawable; the VM may clear an entry under memory pressure, and
	 * a cleared entry counts as a miss.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();// 图片缓存
	
	// 存放控件
	private LayoutInflater listContainer;

	// 存放控件集合
	private List<Magazine> listItems;

	public GridAdapter(Context context, List<Magazine> data) {
		this.context = context;
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		listItems = data;
		userinfo = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		netService = new MagazineNetService(context);
		executorService = Executors.newFixedThreadPool(1);// 创建单一线程的线程池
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
			convertView = listContainer.inflate(
					R.layout.grid_item_index_book, null);

			// 获取控件对象
			holder.imageView = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			// 设置控件集到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 先取本地缓存的封面，没有再下载
		// The view is tagged with its cover URL, so a late download only shows in the cell still
		// bound to that cover.
		holder.imageView.setTag(listItems.get(position).getImage());
		// A null cover URL skips both cache and download, leaving the view's picture unchanged.
		if (listItems.get(position).getImage() != null) {
			// Same "/"-to-"_" key as ChannelShelfAdapter, so covers saved by either adapter are
			// found here.
			Bitmap cachedImage = CacheService.getInstance(context)
					.getImageInCache(
							listItems.get(position).getImage()
									.replaceAll("\\/", "_"));
			if (cachedImage != null) {
				holder.imageView.setImageBitmap(cachedImage);
			} else {
				holder.imageView.setImageResource(R.drawable.empty_image);
				loadImage(listItems.get(position).getImage(), holder.imageView);
			}
		}
		
		holder.imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The reading record is sent first, without waiting, then the activity starts.
				if (!userinfo.getString("userid", "").equals("")) {
					netService.readedArticle(userinfo.getString("userid", ""), listItems.get(position).getMagitemid(),listItems.get(position).getMagazinename(), 
							listItems.get(position).getSourcenum(),listItems.get(position).getImage(),listItems.get(position).getCatalogid(),
							listItems.get(position).getCatid(), new CallBackInterface(){
						public void onSuccess(int requestType, JSONObject jsonObject, JSONArray jsonArray) {
							Log.v("WEBREAD", "杂志到最新阅读");
						}
					});
				}
				Intent intent = new Intent();
				intent.putExtra("magazineid", listItems.get(position).getMagitemid());
				intent.putExtra("catalogid", listItems.get(position).getCatalogid());
				intent.putExtra("sourcenum", listItems.get(position).getSourcenum());
				intent.putExtra("catid", listItems.get(position).getCatid());
				intent.setClass(context, MagazineBookCoverActivity.class);
				context.startActivity(intent);
			}
			
		});
		return convertView;
	}

	/**
	 ****************************** 图片处理 *******************************
	 */

	// 加载图片
	private void loadImage(final String url, final ImageView imageView) {
		Log.v("tag","loadImage url =" + url) ;
		
		// A live soft reference is shown at once and nothing is downloaded.
		if (imageCache.containsKey(url)) {// 如果缓存中有
			SoftReference<Drawable> softDrawable = imageCache.get(url);
			if (softDrawable.get() != null) {// 取软引用中的图片
				imageView.setImageDrawable(softDrawable.get());
				return;
			}
		}
		// 缓存中没有或已经被释放
		final Handler handler = new Handler() {// 主线程
		};

		// 采用线程池
		executorService.submit(new Runnable() {
			public void run() {
				try {
					// Only the last path segment is URL-encoded, and "+", URLEncoder's form of a
					// space, becomes "%20": ".../covers/my book.jpg" becomes
					// ".../covers/my%20book.jpg". The URL must contain "/", or substring throws.
					String imageName = url.substring(url.lastIndexOf("/") + 1);
					String urlStr = url.substring(0, url.lastIndexOf("/"));
					String encodeStr = URLEncoder.encode(url.substring(url
							.lastIndexOf("/") + 1), "UTF-8");
					encodeStr = encodeStr.replaceAll("\\+", "%20");
					String urlCode = urlStr + "/" + encodeStr;

					InputStream in = new URL(urlCode).openStream();
					final Drawable drawable = Drawable.createFromStream(
							in, imageName);// 下载图片
					in.close();

					// Stored on the worker thread before the post, so a later loadImage for the
					// same URL can hit the map.
					imageCache.put(url, new SoftReference<Drawable>(drawable));// 将图片添加到软引用中
					handler.post(new Runnable() {
						public void run() {
							// Data that does not decode (an error page) gives null: the cell keeps
							// its placeholder and nothing is stored.
							if (drawable == null) {
								return;
							}
							// A recycled cell now tagged with another cover keeps that cover; the
							// bitmap is still saved below.
							if (url.equals(imageView.getTag())) {
								imageView.setImageDrawable(drawable);
							}
							// Saved under the key getView looks up, so the next bind of this cover
							// skips the download.
							CacheService.getInstance(context).imageCache(
									url.replaceAll("\\/", "_"),
									((BitmapDrawable) drawable).getBitmap());
						}
					});
				} catch (Exception e) {
					// Because the task goes through submit, this exception is held in the unread
					// Future and does not reach a thread handler; the cell keeps its placeholder.
					throw new RuntimeException(e);
				}
			}
		});
	}

	class ViewHolder {
		AsyncImageView imageView;
	}

}
