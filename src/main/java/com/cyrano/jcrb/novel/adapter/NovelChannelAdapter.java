package com.cyrano.jcrb.novel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import java.util.List;

public class NovelChannelAdapter extends BaseAdapter {
	/**
	 * 填充数据的list
	 */
	private List<NovelItem> listItems;

	/**
	 * 加载xml中组件的 
	 */
	private LayoutInflater listContainer;
	// 上下文
	private Context context;

	MagazineNetService netService;

	SharedPreferences userinfo;

	/**
	 * listItems is kept by reference, so getCount and each bind see later changes to the caller's
	 * list.
	 */
	public NovelChannelAdapter( Context context, List<NovelItem> listItems) {
		super();
		this.context = context;
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		listContainer = LayoutInflater.from(context);
		netService = new MagazineNetService(context);
		this.listItems = listItems;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when there is no recycled view; otherwise the holder saved
		// in its tag gives the child views without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.grid_item_book, null);
			holder.image = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			holder.collectArticleflag =  (ImageView) convertView
					.findViewById(R.id.collectArticleflag);
			holder.delImage =  (ImageView) convertView
					.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made fresh for each bind and captured by the load listener, so the callbacks build the
		// cache key from this bind's URL.
		final ListItemView item = new ListItemView();
		NovelItem itemnovel=listItems.get(position);
		item.coverimgurl=itemnovel.getCover_image();
		
		// Both overlay icons are hidden on every bind, so a recycled cell never shows them.
		holder.collectArticleflag.setVisibility(View.GONE);
		holder.delImage.setVisibility(View.GONE);
		holder.image.setUrl(item.coverimgurl);
		// Copied into a final local so the click listener can read it; the list is read at click
		// time, not at bind time.
		final int location = position;
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.putExtra("item_id", listItems.get(location).getItem_id());
				intent.setClass(context, NovelCoverActivity.class);
				context.startActivity(intent);
			}
		});
		holder.image.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {

			@Override
			public void onLoadingStarted(AsyncImageView imageView) {

			}

			@Override
			public void onLoadingEnded(AsyncImageView imageView, final Bitmap image) {
				// A loaded cover is written to the disk cache only when there is a context and a
				// URL to build the key from.
				if (context != null && item.coverimgurl != null) {
					CacheService.getInstance(
							context.getApplicationContext()).imageCache(
							item.coverimgurl.replaceAll("\\/", "_"), image);
				}
			}

			@Override
			public void onLoadingFailed(AsyncImageView imageView, Throwable exception) {
				// On failure the same key is looked up; if nothing is stored, the view keeps
				// whatever it already shows.
				if (context != null && item.coverimgurl != null) {
					Bitmap cachedCover = CacheService.getInstance(
							context.getApplicationContext()).getImageInCache(
							item.coverimgurl.replaceAll("\\/", "_"));
					if(cachedCover!=null)
							imageView.setImageBitmap(cachedCover);
				}
			}
		});

		return convertView;
	}

	public final class ListItemView {
		public String coverimgurl;
		public String collectArticleflag;

	}

	/**
	 * Built once per inflated cell and stored as its tag.
	 */
	static class ViewHolder {
		AsyncImageView image;
		ImageView collectArticleflag;
		ImageView delImage;

	}
}
