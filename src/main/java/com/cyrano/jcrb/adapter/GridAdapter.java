/*
 * Fills a grid of cover images for one of four item kinds, picked by the type string ("magazine",
 * "novel", "listen" or "news"), and casts each list element to the matching model. getView reuses
 * inflated cells through a ViewHolder. It shows a cover from the CacheService disk cache when one
 * is there, and otherwise hands the url to loadImage. It also sets a click listener that opens the
 * item's detail screen. loadImage first checks an in-memory map of soft references, then downloads
 * on one background thread and posts the result back through a Handler, which stores it in both
 * caches.
 */
package com.cyrano.jcrb.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.listen.StorytellingDispActivity;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.magazine.MagazineBookCoverActivity;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.model.NovelTop;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.newspaper.NewsInfoActivity;
import com.cyrano.jcrb.novel.NovelCoverActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义gridView布局
 * 
 */
public class GridAdapter extends BaseAdapter {
	/** 上下文. */
	private Context context;
	/**
	 * Private "userinfo" preferences; a non-empty "userid" here decides whether clicks on magazine
	 * and news covers call readedArticle first.
	 */
	private SharedPreferences userinfo;
	/** tab及更多类型. */
	private String type;
	/** 子tab数据. */
	private List<?> listItems;

	/** 视图容器. */
	private LayoutInflater listContainer;

	// 报纸
	private NewsNetService newsNetService;
	// 杂志
	private MagazineNetService magazineNetService;
	
	/* 缓存图片 */
	private ExecutorService executorService; // 单个线程执行下载任务
	/**
	 * Keyed by the raw url, unlike the disk cache, which replaces '/' with '_'. Written on the
	 * download thread and read on the UI thread, hence synchronized.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * 实例化Adapter.
	 * 
	 * @param context
	 *            the context
	 * @param listItems
	 *            grid数据
	 */
	public GridAdapter(Context context, List<?> listItems, String type) {
		this.context = context;
		// type picks which branch of getView runs and which model class the elements are cast to;
		// getView calls equals on it, so it must not be null, and any other value leaves cells
		// without an image or click listener.
		this.type = type;
		listContainer = LayoutInflater.from(context);
		// The list is stored, not copied, so its elements must match type or getView fails with a
		// ClassCastException.
		this.listItems = listItems;
		newsNetService = new NewsNetService(context);
		magazineNetService =new MagazineNetService(context);
		// A single worker thread, so downloads run one at a time in the order loadImage submits
		// them.
		executorService = Executors.newFixedThreadPool(1);
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * 获得数据数量.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Item.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Item id.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 获得Item.
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy of the position for the click listeners below; they read listItems again when
		// clicked, so they use whatever item sits at that index at that moment.
		final int location = position;
		ViewHolder viewHolder;
		// 自定义视图
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.grid_item_index_book,
					null);
			
			viewHolder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageView);
			viewHolder.pageNum = (TextView) convertView.findViewById(R.id.pageNum);
			// The holder rides on the cell, so a recycled convertView skips inflate and
			// findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// loadImage tags the view with the url it loads; a download begun for an earlier item of a
		// recycled view then no longer matches and is not shown.
		viewHolder.imageView.setTag(null);
		
		// The four branches are separate ifs, but only one can match because type is fixed for the
		// adapter.
		if (type.equals("magazine")) {
			if (((Magazine) listItems.get(position)).getImage() != null) {
				
				Bitmap tempBitmap = CacheService.getInstance(context)
						.getImageInCache(((Magazine) listItems.get(position)).getImage().replaceAll("\\/", "_"));
				// A cache hit is shown at once with no download; on a miss, loadImage gets the raw
				// url, because it keeps its own map keyed that way.
				if(tempBitmap != null){
					viewHolder.imageView.setImageBitmap(tempBitmap);
				}else{
					loadImage(((Magazine) listItems.get(position)).getImage(), viewHolder.imageView);
				}
				
			}
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// readedArticle is called only when a non-empty user id is saved, and its
					// callback only logs; the screen opens either way.
					if (!userinfo.getString("userid", "").equals("")) {
						magazineNetService.readedArticle(userinfo
								.getString("userid", ""), ((Magazine) listItems
								.get(location)).getMagitemid(),((Magazine) listItems
										.get(location)).getMagazinename(),((Magazine) listItems
										.get(location)).getSourcenum(),((Magazine) listItems
										.get(location)).getImage(),((Magazine) listItems
										.get(location)).getCatalogid(),((Magazine) listItems
										.get(location)).getCatid(), new CallBackInterface() {
											
									public void onSuccess(int pamrTag,
											JSONObject jsonResult,
											JSONArray jsonArray) {
										Log.v("WEBREAD", "杂志到最新阅读");

									}
								});
					}
					Intent intent = new Intent();
					// An image path starting with "temp" adds tsflag=true; otherwise the extra is
					// left out.
					if (((Magazine) listItems.get(location)).getImage() != null && ((Magazine) listItems.get(location)).getImage().startsWith("temp")) {
					intent.putExtra("tsflag", true);
					}
					intent.putExtra("magazineid", ((Magazine) listItems
							.get(location)).getMagitemid());
					intent.putExtra("catalogid", ((Magazine) listItems
							.get(location)).getCatalogid());
					intent.putExtra("sourcenum", ((Magazine) listItems
							.get(location)).getSourcenum());
					intent.putExtra("catid", ((Magazine) listItems
							.get(location)).getCatid());
					intent.setClass(context, MagazineBookCoverActivity.class);
					context.startActivity(intent);

				}
			});
		}
		
		if (type.equals("novel")) {
			if (((NovelTop) listItems.get(position)).getCover_image() != null) {
				
				Bitmap tempBitmap = CacheService.getInstance(context)
						.getImageInCache(((NovelTop) listItems.get(position)).getCover_image().replaceAll("\\/", "_"));
				if(tempBitmap != null){
					viewHolder.imageView.setImageBitmap(tempBitmap);
				}else{
					loadImage(((NovelTop) listItems.get(position)).getCover_image(), viewHolder.imageView);
				}
				
			}
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Novels pass only item_id to the cover screen.
					intent.putExtra("item_id", ((NovelTop) listItems.get(location))
							.getItem_id());
					intent.setClass(context, NovelCoverActivity.class);
					context.startActivity(intent);

				}
			});
		}
		
		if (type.equals("listen")) {
			if (((Storytelling) listItems.get(position)).getImage() != null) { 
				Bitmap tempBitmap = CacheService.getInstance(context)
						.getImageInCache(((Storytelling) listItems.get(position)).getImage().replaceAll("\\/", "_"));
				if(tempBitmap != null){
					viewHolder.imageView.setImageBitmap(tempBitmap);
				}else{
					loadImage(((Storytelling) listItems.get(position)).getImage(), viewHolder.imageView);
				}
				
			}
			
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到二级页面
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Storytelling items open the second-level screen with the id and name of the
					// group they belong to, passed in a Bundle.
					bundle.putString("belongsTo_id",
							((Storytelling) listItems.get(location))
									.getBelongTo_id());
					bundle.putString("belongsTo_name",
							((Storytelling) listItems.get(location))
									.getBelongTo_name());
					intent.putExtras(bundle);
					intent.setClass(context, StorytellingDispActivity.class);
					context.startActivity(intent);
				}
			});
		}
		
		if (type.equals("news")) {
			// A page number such as "3" shows as "第3版"; a null or empty one hides the label. Both
			// cases set visibility because a recycled cell may still carry another item's state.
			if (((News)listItems.get(position)).getPage_number() != null && !((News)listItems.get(position)).getPage_number().equals("")) {
				viewHolder.pageNum.setVisibility(View.VISIBLE);
				viewHolder.pageNum.setText("第"+((News)listItems.get(position)).getPage_number()+"版");
			} else {
				viewHolder.pageNum.setVisibility(View.GONE);
			}
			if (((News) listItems
					.get(position)).getCover_img() != null) {
				Bitmap tempBitmap = CacheService.getInstance(context)
						.getImageInCache(((News) listItems.get(position)).getCover_img().replaceAll("\\/", "_"));
				if(tempBitmap != null){
					viewHolder.imageView.setImageBitmap(tempBitmap);
				}else{
					loadImage(((News) listItems.get(position)).getCover_img(), viewHolder.imageView);
				}
			}
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!userinfo.getString("userid", "").equals("")){
					newsNetService.readedArticle(userinfo.getString("userid", ""), userinfo.getString("username", ""), ((News) listItems.get(location)).getItem_id(), new NetCallBackInterface() {
						
						
						public void onSuccess(JSONObject jsonResult) {
							Log.v("WEBREAD", "报纸到最新阅读");
							
						}
					});
					}
					Intent intent = new Intent();
					intent.putExtra("item_id", ((News) listItems.get(location)).getItem_id());
					// The title extra joins item_name and volume with no separator.
					intent.putExtra("item_name",((News) listItems.get(location)).getItem_name()+((News) listItems.get(location)).getVolume());
					intent.putExtra("page_number",((News) listItems.get(location)).getPage_number());

					intent.setClass(context, NewsInfoActivity.class);
					context.startActivity(intent);
					
				}
			});
		}
		
		return convertView;
	}

	/** 加载图片 */
	private void loadImage(final String url, final ImageView imageView) {
		Log.v("tag", "loadImage url =" + url);
		// The url is set as the tag before any work, so the posted runnable can tell whether this
		// view still wants this image.
		imageView.setTag(url);
		// A soft reference the GC has cleared falls through to a fresh download.
		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			if (softReference.get() != null) {
				imageView.setImageDrawable(softReference.get());
				return; // 成功加载图片
			}
		}
		// 缓存中没有图像，则从网络上取出并显示
		final Handler handler = new Handler();
		
		executorService.submit(new Runnable() {
			public void run() {
				try {
					String imageName = url.substring(url.lastIndexOf("/") + 1);
					// Only the last path segment is URL-encoded in UTF-8, and '+' is then turned
					// into "%20". For example, ".../my cover.jpg" becomes ".../my%20cover.jpg",
					// while earlier segments are left as given.
					final Drawable drawable = Drawable
							.createFromStream(new URL(url.substring(0,
									url.lastIndexOf("/"))
									+ "/"
									+ URLEncoder.encode(
											url.substring(url.lastIndexOf("/") + 1),
											"UTF-8").replaceAll("\\+", "%20"))
									.openStream(), imageName);
					// A null drawable is stored too, but its reference reads null, so the next
					// call for that url downloads again.
					imageCache.put(url, new SoftReference<Drawable>(drawable));
					// 更新界面
					handler.post(new Runnable() {
						// Runs on the thread that called loadImage, through the Handler created
						// there, so the view is only touched on that thread. Undecodable data
						// leaves the placeholder, and a view rebound to another item keeps it.
						public void run() {
							if (drawable == null) {
								return;
							}
							if (url.equals(imageView.getTag())) {
								imageView.setImageDrawable(drawable);
							}
							// Saved to disk under the same '_' key that getView looks up, whether
							// or not this view still shows the url.
							CacheService.getInstance(context).imageCache(
									url.replaceAll("\\/", "_"),
									((BitmapDrawable) drawable).getBitmap());
						}
					});
				} catch (Exception e) {
					// This ends only this task; submit keeps the exception in its Future, which is
					// not read here, so later downloads still run.
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	/**
	 * Holds the views found once per inflated cell.
	 */
	class ViewHolder {
		AsyncImageView imageView;
		TextView pageNum;
	}

}
