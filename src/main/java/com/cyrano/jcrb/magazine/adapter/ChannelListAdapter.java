/*
 * Builds one list row per category, each with a horizontal pager of magazine shelf pages, left and
 * right arrows and the category name. getView wires the arrows and page listener to the row's
 * pager, then asks MagazineNetService for that category's magazines, choosing the request by
 * category id. When the answer arrives, the callback parses its result array into the row's list
 * and only then attaches a BookViewPagerAdapter over it, so the pager reads the loaded page count.
 * Arrow visibility follows the current page: right while a later page exists, left past the first
 * page.
 */
package com.cyrano.jcrb.magazine.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyrano.jcrb.magazine.model.Category;
import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.magazine.widget.BookViewPager;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapter extends BaseAdapter {
	TranslateAnimation rightTranslateAnimation;
	// 定义Context
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Categories, one per row; getCount and getView index into it directly.
	 */
	private List<Category> listItems;// 存放控件
	private MagazineNetService netService;
	/**
	 * Preferences file "userinfo"; its "userid" entry is sent with the topics request.
	 */
	SharedPreferences userinfo;	
	public ChannelListAdapter(Context context, List<Category> data) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = data;
		netService = new MagazineNetService(context);
		userinfo = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
	}

	public int getCount() {
		return listItems.size();// 返回数组的长度
	}

	/**
	 * No item object or stable id is offered: every position gives null here and 0 from getItemId.
	 */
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

		// A new list and pager adapter are made on every bind, recycled row or not; the request
		// callback below fills this list and attaches this adapter while the holder is still bound
		// to it, so a late answer for a bind the recycled row has left is dropped.
		final List<Magazine> list  =  new ArrayList<Magazine>();
		final Handler handler = new Handler(){
		};
		
		final BookViewPagerAdapter bookViewPagerAdapter = new BookViewPagerAdapter(context, list);
		final ViewHolder holder;
		// 自定义视图
		if (convertView == null) {
			holder = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(
					R.layout.magazine_list_viewpager_item_index, null);
			// 获取控件对象
			holder.viewPager = (BookViewPager) convertView
					.findViewById(R.id.myViewPage);
			holder.leftArrow = (ImageView) convertView
					.findViewById(R.id.leftArrow);
			holder.rightArrow = (ImageView) convertView
					.findViewById(R.id.rightArrow);
			holder.channelName = (TextView) convertView
					.findViewById(R.id.channelName);
			// 设置控件集到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on fresh and recycled rows alike, so it always names the adapter made in this call.
		holder.bound = bookViewPagerAdapter;

		
		holder.leftArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// On page 0 this asks for -1 and on the last page the right arrow asks for one
				// past the end; ViewPager clamps an out-of-range index to the first or last page.
				int index = holder.viewPager.getCurrentItem() - 1;
				holder.viewPager.setCurrentItem(index, true);
			}
		});
		
		holder.rightArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				int index = holder.viewPager.getCurrentItem() + 1;
				holder.viewPager.setCurrentItem(index, true);
			}
		});
		
		// Replaced on each bind, so a recycled row's listener reads this bind's list.
		holder.viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int page) {
						// 最后一页
						int pageCount =list.size() % GlobalUtil.getShelNum(context) == 0 ? list
								.size() / GlobalUtil.getShelNum(context)
								: list.size() / GlobalUtil.getShelNum(context) + 1;
						if (page < --pageCount) {
							holder.rightArrow.setVisibility(View.VISIBLE);
							// The visible arrow is re-animated on every page change.
							Animation rightAnim = AnimationUtils.loadAnimation(
									context, R.anim.push_right_in);
							holder.rightArrow.startAnimation(rightAnim);
						} else {
							holder.rightArrow.clearAnimation();
							holder.rightArrow.setVisibility(View.GONE);
						}
						// 第一页
						if (page > 0) {
							// Any page after the first shows the left arrow; page 0 hides it and
							// stops its animation.
							holder.leftArrow.setVisibility(View.VISIBLE);
							Animation leftAnim = AnimationUtils.loadAnimation(
									context, R.anim.push_left_in);
							holder.leftArrow.startAnimation(leftAnim);
						} else {
							holder.leftArrow.clearAnimation();
							holder.leftArrow.setVisibility(View.GONE);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		
		// Category id "-1" loads topics for the stored user id ("0" when none is stored), "-2"
		// loads free magazines, and any other id loads that category's magazines; all three
		// callbacks then handle the answer the same way. Every category needs a non-null id here.
		if (listItems.get(position).getCatid().equals("-1")) {
			netService.getTopics(userinfo.getString("userid", "0"), new CallBackInterface() {
				public void onSuccess(int requestType, JSONObject jsonObject,
						JSONArray jsonArray) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					// The answer is used only if it carries "result" and the row still belongs to
					// this call's adapter; otherwise the row is left untouched.
					if (jsonObject != null && jsonObject.has("result") && holder.bound == bookViewPagerAdapter) {
						list.clear();
						try {

							// The "result" text is parsed by Gson as a list of Magazine; text that
							// doesn't parse ends in a RuntimeException thrown from the callback.
							list.addAll(gson
									.fromJson(
											jsonObject.getString("result"),
											new TypeToken<List<Magazine>>() {
											}.getType()));
						} catch (JsonSyntaxException e) {
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						// Attached only after the list is filled, so the pager takes the final
						// page count here.
						holder.viewPager.setAdapter(bookViewPagerAdapter);
						// Arrows reset for page 0: the left stays hidden, and the right shows only
						// when a second page exists, e.g. 4 magazines at 3 per page.
						holder.leftArrow.clearAnimation();
						holder.rightArrow.clearAnimation();
						holder.leftArrow.setVisibility(View.GONE);
						holder.rightArrow.setVisibility(View.GONE);
						if (list.size() > GlobalUtil.getShelNum(context)) {
							holder.rightArrow.setVisibility(View.VISIBLE);
							Animation rightAnim = AnimationUtils.loadAnimation(
									context, R.anim.push_right_in);
							holder.rightArrow.startAnimation(rightAnim);
						}
					}
				}
			});
		} else if(listItems.get(position).getCatid().equals("-2")){
			// Free magazines need no user id; the answer is handled as for topics above.
			netService.getFree(new CallBackInterface() {
				public void onSuccess(int requestType, JSONObject jsonObject,
						JSONArray jsonArray) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					if (jsonObject != null && jsonObject.has("result") && holder.bound == bookViewPagerAdapter) {
						list.clear();
						try {

							list.addAll(gson
									.fromJson(
											jsonObject.getString("result"),
											new TypeToken<List<Magazine>>() {
											}.getType()));
						} catch (JsonSyntaxException e) {
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}

						holder.viewPager.setAdapter(bookViewPagerAdapter);
						holder.leftArrow.clearAnimation();
						holder.rightArrow.clearAnimation();
						holder.leftArrow.setVisibility(View.GONE);
						holder.rightArrow.setVisibility(View.GONE);
						if (list.size() > GlobalUtil.getShelNum(context)) {
							holder.rightArrow.setVisibility(View.VISIBLE);
							Animation rightAnim = AnimationUtils.loadAnimation(
									context, R.anim.push_right_in);
							holder.rightArrow.startAnimation(rightAnim);
						}
					}
				}
			});
		}else {
			// Any other id is passed as the category whose magazines are fetched.
			netService.getMagazineByCategoryId(listItems.get(position)
					.getCatid(), new CallBackInterface() {
				public void onSuccess(int requestType, JSONObject jsonObject,
						JSONArray jsonArray) {
					Gson gson = new GsonBuilder().disableHtmlEscaping().create();
					if (jsonObject != null && jsonObject.has("result") && holder.bound == bookViewPagerAdapter) {
						list.clear();
						try {

							list.addAll(gson
									.fromJson(
											jsonObject.getString("result"),
											new TypeToken<List<Magazine>>() {
											}.getType()));
						} catch (JsonSyntaxException e) {
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}

						holder.viewPager.setAdapter(bookViewPagerAdapter);
						holder.leftArrow.clearAnimation();
						holder.rightArrow.clearAnimation();
						holder.leftArrow.setVisibility(View.GONE);
						holder.rightArrow.setVisibility(View.GONE);
						if (list.size() > GlobalUtil.getShelNum(context)) {
							holder.rightArrow.setVisibility(View.VISIBLE);
							Animation rightAnim = AnimationUtils.loadAnimation(
									context, R.anim.push_right_in);
							holder.rightArrow.startAnimation(rightAnim);
						}

					}
				}
			});
		}
			
		// The name shows at once, while the magazines arrive later through the callbacks.
		holder.channelName.setText(listItems.get(position).getName());

		return convertView;
	}

	/**
	 * ListView Item子项类
	 */
	public final class ListItemView {
		public String name; 
	}

	/**
	 * Views of one row, kept in the row's tag so a recycled row skips the findViewById lookups;
	 * bound names the pager adapter from the row's latest bind.
	 */
	class ViewHolder {
		BookViewPager viewPager;
		ImageView leftArrow;
		ImageView rightArrow;
		TextView channelName;
		BookViewPagerAdapter bound;
	}

}
