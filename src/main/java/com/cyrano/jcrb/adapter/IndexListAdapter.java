/*
 * Shows a list of Magazine covers with each one's issue number (sourcenum), reusing cells through
 * a ViewHolder. A cover comes from the CacheService disk cache when it is there; otherwise the url
 * goes to AsyncImageView. That view's load listener writes the downloaded bitmap into the disk
 * cache and falls back to the cache when loading fails.
 */
package com.cyrano.jcrb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.jcrb.db.CacheService;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.List;

/**
 * 自定义Adapter
 * 
 */
public class IndexListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * getView calls replaceAll on each element's image, so no element may have a null image.
	 */
	private List<Magazine> listItems;

	/**
	 * 实例化Adapter.
	 * 
	 * @param context
	 *            the context
	 * @param listItems
	 *            listView数据
	 */
	public IndexListAdapter(Context context, List<Magazine> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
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
		// 自定义视图
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.magazine_grid_item,
					null);
			// 获取控件对象
			viewHolder.imageView = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.sourcenum = (TextView) convertView
					.findViewById(R.id.sourcenum);
			// 设置控件集到convertView
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Built on each call and final, so the listener set below captures this call's cover and
		// reads or writes the disk cache under this magazine's key.
		final ListItemView listItemView = new ListItemView();
		// 获取杂志列表对应的Bean
		Magazine magazine = listItems.get(position);
		// 设置文字和图片
		listItemView.cover = magazine.getImage();
		listItemView.date = magazine.getSourcenum();
		listItemView.title = magazine.getMagazinename();
		listItemView.share = magazine.getShare_count();
		listItemView.favorite = magazine.getFavorite_count();
		listItemView.click = magazine.getClick_count();

		// Set on every call, so a recycled cell never keeps the previous magazine's number.
		viewHolder.sourcenum.setText(magazine.getSourcenum());

		// 显示杂志封面图，优先使用本地缓存
		Bitmap tempBitmap = CacheService
				.getInstance(context.getApplicationContext()).getImageInCache(
						listItemView.cover.replaceAll("\\/", "_"));
		if (tempBitmap != null) {
			viewHolder.imageView.setImageBitmap(tempBitmap);
		} else {
			// On a miss, the url goes to AsyncImageView, and the listener below handles the
			// result.
			viewHolder.imageView.setUrl(listItemView.cover);
		}

		viewHolder.imageView
				.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {
					@Override
					public void onLoadingStarted(AsyncImageView imageView) {
					}

					@Override
					public void onLoadingEnded(AsyncImageView imageView,
							Bitmap image) {
						
						// Saves the loaded bitmap under the shared key so the next getView for
						// this cover finds it without loading.
						CacheService
								.getInstance(context.getApplicationContext())
								.imageCache(
										listItemView.cover.replaceAll("\\/",
												"_"), image);
					}

					@Override
					public void onLoadingFailed(AsyncImageView imageView,
							Throwable throwable) {
						// When loading fails, the disk cache is checked again, and a bitmap found
						// there is shown.
						Bitmap tempBitmap = CacheService
								.getInstance(context.getApplicationContext())
								.getImageInCache(
										listItemView.cover.replaceAll("\\/",
												"_"));
						if (tempBitmap != null) {
							imageView.setImageBitmap(tempBitmap);
						}
					}
				});
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it keeps the two views found once per
	 * inflated cell.
	 */
	static class ViewHolder {
		AsyncImageView imageView;
		TextView sourcenum;
	}

	/**
	 * A per-call snapshot of the magazine's display fields, taken from the model in getView.
	 */
	public final class ListItemView { // 自定义控件集合

		public String cover;
		public String date;
		public String title;
		public String share;
		public String favorite;
		public String click;
	}

	
}
