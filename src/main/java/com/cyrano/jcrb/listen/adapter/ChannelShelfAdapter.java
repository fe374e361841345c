/*
 * Shows a grid of magazine covers from a list of Magazine items and reuses each cell's child views
 * through a ViewHolder stored as the view's tag. Each bind hides the two overlay icons and hands
 * the cover URL to an AsyncImageView. A successful load saves the bitmap in CacheService, and a
 * failed load reads the same cache key back. A tap reports a magazine click. It also reports a
 * reading entry if a user id is stored, then opens the cover activity with the magazine's ids.
 */
package com.cyrano.jcrb.listen.adapter;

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

/**
 * 书架适配器<br>
 */
public class ChannelShelfAdapter extends BaseAdapter {
	private Context context;
	/**
	 * One service per adapter, shared by every cell's click handler for both reporting requests.
	 */
	MagazineNetService netService;
	private LayoutInflater listContainer;
	private List<Magazine> listItems;

	/**
	 * Private "userinfo" preferences; the "userid" entry decides whether a tap also records a
	 * reading entry.
	 */
	SharedPreferences userinfo;

	static class ViewHolder {
		AsyncImageView image;
		ImageView delImage;
		ImageView collectArticleflag;
	}

	public ChannelShelfAdapter(Context context, List<Magazine> listItems) {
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
		// The count reads the caller's list each time, because the constructor keeps that same
		// list reference; changes made to it show after the next refresh.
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

		// A null convertView means no recycled cell is available, so the layout is inflated and
		// its three children are looked up once; recycled cells get them back from the tag.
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

		// Each bind gets a fresh ListItemView, so the load listener set below captures this
		// position's cover URL and not shared holder state.
		final ListItemView item = new ListItemView(); // 创建自定义类以对象形式存放数据
		Magazine magazine = listItems.get(position);

		item.coverimgurl = magazine.getImage();

		// Both icons are hidden on every bind, whether the cell is new or recycled, so no earlier
		// state carries over.
		holder.collectArticleflag.setVisibility(View.GONE);
		holder.delImage.setVisibility(View.GONE);
		holder.image.setUrl(item.coverimgurl);
		// The click handler keeps only the index and reads the Magazine at tap time, so the extras
		// come from whatever item sits at that index then.
		final int location = position;
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();

				String magazinename = listItems.get(location).getMagazinename();
				String catalogid = listItems.get(location).getCatalogid();
				String catid = listItems.get(location).getCatid();
				String magazineid = listItems.get(location).getMagitemid();
				String sourcenum = listItems.get(location).getSourcenum();
				String coverimgurl = listItems.get(location).getImage();

				intent.putExtra("magazineid", magazineid);
				intent.putExtra("catalogid", catalogid);
				intent.putExtra("sourcenum", sourcenum);
				intent.putExtra("catid", catid);
				intent.setClass(context, MagazineBookCoverActivity.class);

				// A magazine id that is null or not a decimal integer makes parseInt throw here,
				// before startActivity is reached.
				netService.addMagazineClick(Integer.parseInt(magazineid),
						new CallBackInterface() {

							@Override
							public void onSuccess(int response,
									JSONObject jsonResult, JSONArray jsonArray) {

								Log.v("WEBREAD", "杂志点击");

							}
						});
				// The empty-string default makes a missing "userid" behave like an empty one, and
				// both skip the reading report.
				if (!userinfo.getString("userid", "").equals("")) {

					netService.readedArticle(
							userinfo.getString("userid", ""), magazineid,
							magazinename, sourcenum, coverimgurl, catalogid,
							listItems.get(location).getCatid(),
							new CallBackInterface() {

								@Override
								public void onSuccess(int response,
										JSONObject jsonResult, JSONArray jsonArray) {

									Log.v("WEBREAD", "杂志到最新阅读");

								}
							});

				}
				// The activity starts right after both requests are issued; it does not wait for
				// their callbacks, which only log.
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
						// The cache key is the URL with every "/" turned into "_"; for example
						// "img/a/1.jpg" becomes "img_a_1.jpg". The same rule is used on failure so
						// both sides match.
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
						// On failure the bitmap saved by an earlier successful load is shown; if
						// none exists, the view keeps what AsyncImageView left in it.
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

	/**
	 * Per-bind holder whose coverimgurl is captured by the image load listener.
	 */
	public final class ListItemView { // 自定义控件集合
		public String coverimgurl;
		public String collectArticleflag;
	}
}
