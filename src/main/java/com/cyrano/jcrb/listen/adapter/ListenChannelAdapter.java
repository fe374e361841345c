/*
 * Shows storytelling channels as grid cells, using the book grid layout with both overlay icons
 * hidden. Each cover URL goes to an AsyncImageView. A successful load saves the bitmap in
 * CacheService under the URL with slashes turned to underscores, and a failed load shows the
 * bitmap saved under that key, if there is one. A tap opens the storytelling display with the
 * channel's owner id and name.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.listen.StorytellingDispActivity;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 书架适配器<br>
 */
public class ListenChannelAdapter extends BaseAdapter {
	private Context context;
	MagazineNetService netService;
	private LayoutInflater listContainer;
	private List<Storytelling> listItems;
	
	SharedPreferences userinfo;

	static class ViewHolder {
		AsyncImageView image;
		ImageView delImage;
		ImageView collectArticleflag;
	}

	public ListenChannelAdapter(Context context, List<Storytelling> listItems) {
		super();
		this.context = context;
		userinfo = context.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE);
		this.listContainer = LayoutInflater.from(context);
		netService = new MagazineNetService(context);
		this.listItems = listItems;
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
		ViewHolder holder = null;

		// Inflate and look up the three children only when no recycled cell is given; otherwise
		// reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = listContainer.inflate(R.layout.grid_item_book, null);

			holder.image = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			holder.collectArticleflag = (ImageView) convertView
					.findViewById(R.id.collectArticleflag);
			holder.delImage = (ImageView) convertView
					.findViewById(R.id.delImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ListItemView item = new ListItemView(); // 创建自定义类以对象形式存放数据
		Storytelling storytellingChannel = listItems.get(position);

		// The URL may be null; both load callbacks then skip the cache, since the key is built
		// from it.
		item.coverimgurl = storytellingChannel.getImage();

		// Hidden on each bind so a recycled cell shows only the cover.
		holder.collectArticleflag.setVisibility(View.GONE);
		holder.delImage.setVisibility(View.GONE);
		holder.image.setUrl(item.coverimgurl);
		// The click handler captures the index and reads the Storytelling item when tapped, not
		// when bound.
		final int location = position;
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				Bundle mbundle= new Bundle();
				mbundle.putString("belongsTo_id",listItems.get(location).getBelongTo_id());
				mbundle.putString("belongsTo_name",listItems.get(location).getBelongTo_name());
				intent.putExtras(mbundle);
				intent.setClass(context, StorytellingDispActivity.class);
				context.startActivity(intent);
			}
		});

		holder.image
				.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {

					@Override
					public void onLoadingStarted(AsyncImageView imageView) {

					}

					@Override
					public void onLoadingEnded(AsyncImageView imageView,
							Bitmap image) {
						// Key example: "a/b/c.png" is stored as "a_b_c.png"; the failure branch
						// builds the same key.
						if (context != null && item.coverimgurl != null) {
							CacheService
									.getInstance(
											context.getApplicationContext())
									.imageCache(
											item.coverimgurl.replaceAll("\\/",
													"_"), image);
						}
					}

					@Override
					public void onLoadingFailed(AsyncImageView imageView,
							Throwable throwable) {
						// Falls back to a bitmap saved by an earlier successful load; with none,
						// the view is left as the loader left it.
						if (context != null && item.coverimgurl != null) {
							Bitmap imageDrawable = CacheService.getInstance(
									context.getApplicationContext())
									.getImageInCache(
											item.coverimgurl.replaceAll(
													"\\/", "_"));
							if (imageDrawable != null) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					}
				});

		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public String coverimgurl;
		public String collectArticleflag;
	}
}
