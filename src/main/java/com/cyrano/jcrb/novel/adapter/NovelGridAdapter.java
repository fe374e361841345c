/*
 * Shows the covers of one shelf page in a grid and opens NovelCoverActivity with the tapped
 * novel's item_id. For each cell, getView first looks for the cover in the disk cache. On a miss
 * it calls loadImage, which tries an in-memory map of soft references and otherwise downloads the
 * image on a one-thread executor. The finished drawable is posted back through a Handler on the
 * thread that called loadImage. There it goes into the tagged cell and into the disk cache under
 * the key that NovelChannelAdapter also uses.
 */
package com.cyrano.jcrb.novel.adapter;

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
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.novel.NovelCoverActivity;
import com.cyrano.jcrb.novel.model.NovelItem;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NovelGridAdapter extends BaseAdapter {
	private List<NovelItem> listItems;

	private LayoutInflater listContainer;

	private Context context;

	/**
	 * A single worker, so downloads run one at a time in the order they were submitted.
	 */
	private ExecutorService executorService;

	/**
	 * Soft references let the VM reclaim drawables under memory pressure; a cleared reference
	 * falls through to a new download.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private MagazineNetService netService;

  	private SharedPreferences userinfo;

	public NovelGridAdapter(Context context, List<NovelItem> datas) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = datas;
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		netService = new MagazineNetService(context);
		// Each adapter owns its pool, and NovelPagerAdapter builds a new adapter for every page it
		// creates, so each page has its own worker.
		executorService = Executors.newFixedThreadPool(1);
	}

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.grid_item_index_book, null);
			holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The disk cache uses the same key as NovelChannelAdapter. Only a miss there calls
		// loadImage. The cell is tagged with its cover and shows the placeholder until that cover
		// arrives, so a recycled cell never keeps or receives another novel's cover.
		holder.imageView.setTag(listItems.get(position).getCover_image());
		holder.imageView.setImageResource(R.drawable.empty_image);
		// A novel with no cover URL keeps the placeholder and is never looked up or downloaded.
		if(listItems.get(position).getCover_image()!=null){
			Bitmap cachedCover = CacheService.getInstance(context)
					.getImageInCache(
							listItems.get(position).getCover_image().replaceAll("\\/", "_"));
			if (cachedCover != null) {
				holder.imageView.setImageBitmap(cachedCover);
			} else {
				loadImage(listItems.get(position).getCover_image(), holder.imageView);
			}
		}
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent();
				intent.putExtra("item_id", listItems.get(position).getItem_id());
				intent.setClass(context, NovelCoverActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		AsyncImageView imageView;
	}

	private void loadImage(final String url, final ImageView imageView) {
		Log.v("tag", "loadImage url =" + url);
		// A memory hit is drawn at once, even though the disk cache missed.
		if (imageCache.containsKey(url)) {
			SoftReference<Drawable> softReference = imageCache.get(url);
			if (softReference.get() != null) {
				imageView.setImageDrawable(softReference.get());
				return;
			}
		}
		// Created on the calling thread, which is the UI thread when reached from getView, so the
		// posted Runnable runs there.
		final Handler handler = new Handler();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final String imageName = url.substring(url.lastIndexOf("/") + 1);
					// only the file name part is URL-encoded, with spaces as %20
					final Drawable drawable = Drawable.createFromStream(
							new URL(url.substring(0, url.lastIndexOf("/")) + "/" + URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1),"UTF-8").replaceAll("\\+","%20")).openStream(),
							imageName);
					// Bytes that are not an image give no drawable: the placeholder stays.
					if (drawable == null) return;
					// Stored under the raw URL, which is the key that the memory lookup uses.
					imageCache.put(url, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageView.getTag()))
								imageView.setImageDrawable(drawable);
							// The bitmap is written to the disk cache on the UI thread, even when the
							// cell has since been recycled for another novel.
							CacheService.getInstance(context).imageCache(url.replaceAll("\\/", "_"), ((BitmapDrawable)drawable).getBitmap());
						}
					});
				} catch (Exception e) {
					// Thrown inside a task handed to submit, the exception is held in the returned
					// Future. That Future is not kept, so a failed download only leaves the
					// placeholder.
					throw new RuntimeException(e);
				}
			}

		});

	}
}
