/*
 * Pages through a newspaper's pages in a ViewPager. Each page shows the image that AsyncImageView
 * loads from the entry's image URL, with a "第N版" label built from its page number. instantiateItem
 * inflates a new view for each position and adds it to the container. That view is also the key
 * object, which is why isViewFromObject compares by identity and destroyItem removes it by casting
 * it back. Tapping the image opens NewsBookCoverActivity with the page number, the item id and the
 * item name.
 */
package com.cyrano.jcrb.newspaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.jcrb.model.NewsArticle;
import com.cyrano.jcrb.net.NewsNetService;
import com.cyrano.jcrb.widget.imagecache.AsyncImageView;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsAdapter extends PagerAdapter{
	
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * The constructor replaces this empty list with the caller's list, so getCount follows that
	 * list.
	 */
	private List<NewsArticle> listItems = new ArrayList<NewsArticle>();
	SharedPreferences userinfo;
	NewsNetService netService;
	JSONObject jsonResultCache;
	private String item_id;
	private String item_name;
	String type;
	
	public NewsAdapter(Context context, List<NewsArticle> listItems,
		 String item_id, String item_name) {
		
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.item_id = item_id;
		this.item_name = item_name;
	}

	@Override
	public int getCount() {
		return  listItems.size();
	}
	
	
	/**
	 * Not PagerAdapter overrides; they return null and 0 and no pager call reaches them.
	 */
	public Object getItem(int arg) {
		return null;
	}

	
	public long getItemId(int arg) {
		return 0;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // Every page has an empty title.
        return "";
    }
	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// A new holder is built for each page and not stored, since pages are inflated fresh
		// rather than recycled.
		ViewHolder listItemViewHolder = new ViewHolder();
		View view = listContainer.inflate(R.layout.news_info_grid_item_book,
				null);

		listItemViewHolder.image = (AsyncImageView) view
				.findViewById(R.id.imageView);
		listItemViewHolder.number = (TextView) view.findViewById(R.id.number);

		// 设置文字和图片
		ListItemView listItemView = new ListItemView();
		NewsArticle article = listItems.get(position);
		listItemView.number = article.getPage_number();
		listItemView.coverimgurl = article.getImage();

		listItemViewHolder.number.setText(Html.fromHtml("第"
				+ listItemView.number + "版"));

		listItemViewHolder.image.setUrl(listItemView.coverimgurl);
		
		final int location = position;

		listItemViewHolder.image
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						// Returning true marks the long press as handled, so a long press neither
						// acts nor also fires the click below.
						return true;
					}
				});

		// 设置按钮
		listItemViewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				redirect(location);
			}
		});
		// The view must be added to the container and returned. destroyItem later receives this
		// same object and removes it.
		container.addView(view);
		return view;

	}

	private void redirect(int location) {
		Intent intent = new Intent();
		
		// Example: tapping the page whose number is "2" starts the cover screen with page_number
		// "2" and the adapter's item_id and item_name.
		String page_number = listItems.get(location).getPage_number();
		intent.putExtra("page_number", page_number);
		intent.putExtra("item_id", item_id);
		intent.putExtra("item_name", item_name);
		intent.setClass(context, NewsBookCoverActivity.class);
		context.startActivity(intent);

	}

	public final class ListItemView { // 自定义控件集合
		public String coverimgurl;
		public String number;
		public String collectArticleflag;

	}

	static class ViewHolder {
		AsyncImageView image;
		TextView number;
		ImageView collectArticleflag;
		ImageView delImage;
	}

	

}
