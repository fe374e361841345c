/*
 * Shows one row per category, each with a pager of up to nine story entries fetched from the
 * network when the row is bound, and arrows that page left and right. Each getView makes a fresh
 * list and ListenViewPagerAdapter, stores the adapter in the row's holder, and asks
 * ListenNetService for that category's stories. The callback fills the list and sets the pager
 * only while the holder still holds that adapter. Arrow visibility follows the page count, the
 * list size divided by GlobalUtil.getShelNum rounded up.
 */
package com.cyrano.jcrb.listen.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.cyrano.jcrb.listen.model.Category;
import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.magazine.widget.BookViewPager;
import com.cyrano.jcrb.net.ListenNetService;
import com.cyrano.jcrb.net.NetCallBackInterface;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListAdapter extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private List<Category> listItems;// 数据集合
	private Context context;
	private ListenNetService netService;
	SharedPreferences userinfo;

	public ChannelListAdapter(Context context, List<Category> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		// 创建视图容器并设置上下文
		this.listItems = listItems;
		netService = new ListenNetService(context);
		userinfo = context.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new list per bind, captured by the page listener and the network callback below.
		final List<Storytelling> list = new ArrayList<Storytelling>();
		final ListenViewPagerAdapter adapter = new ListenViewPagerAdapter(context, list);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(
					R.layout.listen_list_viewpager_item_index, null);
			holder.viewPager = (BookViewPager) convertView.findViewById(R.id.myViewPage);
			holder.leftArrow = (ImageView) convertView.findViewById(R.id.leftArrow);
			holder.rightArrow = (ImageView) convertView.findViewById(R.id.rightArrow);
			holder.channelName = (TextView) convertView.findViewById(R.id.channelName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row remembers its latest bind, so a late answer for an earlier bind is dropped.
		holder.adapter = adapter;
		// ViewPager clamps an index outside its pages, so tapping on the first or last page does
		// not move the pager.
		holder.leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = holder.viewPager.getCurrentItem();
				index--;
				holder.viewPager.setCurrentItem(index, true);

			}
		});
		holder.rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = holder.viewPager.getCurrentItem();
				index++;
				holder.viewPager.setCurrentItem(index, true);

			}
		});
		holder.viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Page count rounded up: 9 entries at 4 per shelf give 9 % 4 = 1, so 9 / 4
						// + 1 = 3 pages.
						int i = list.size()
								% GlobalUtil
										.getShelNum(context) == 0 ? list.size()
								/ GlobalUtil
										.getShelNum(context) : (list.size()
								/ GlobalUtil.getShelNum(context) + 1);
						// After the decrement i is the last page index, so the right arrow shows
						// on pages 0 and 1 of 3 and hides on page 2.
						if ((position < --i)) {
							holder.rightArrow.setVisibility(View.VISIBLE);
							Animation mAnimation2 = AnimationUtils
									.loadAnimation(context,
											R.anim.push_right_in);
							holder.rightArrow.startAnimation(mAnimation2);
						} else {// 清除动画
							holder.rightArrow.clearAnimation();
							holder.rightArrow.setVisibility(View.GONE);
						}
						// The left arrow shows on every page after the first.
						if ((position > 0)) {
							holder.leftArrow.setVisibility(View.VISIBLE);
							Animation mAnimation = AnimationUtils
									.loadAnimation(context, R.anim.push_left_in);
							holder.leftArrow.startAnimation(mAnimation);
						} else {
							holder.leftArrow.clearAnimation();
							holder.leftArrow.setVisibility(View.GONE);
						}
					}
				});

		// A request is sent on every bind, including rebinds of a recycled row for the same
		// category.
		netService.getStorytellingByCategoryId(
				listItems.get(position).getCatid(), new NetCallBackInterface() {
					@Override
					public void onSuccess(JSONObject jsonResult) {
						Gson gson = new GsonBuilder().disableHtmlEscaping()
								.create();
						if (jsonResult != null
								&& jsonResult.has("result") && holder.adapter == adapter) {
							// Malformed JSON leaves the row empty.
							list.clear();
							try {
								list.addAll(gson
										.fromJson((jsonResult
												.getString("result")),
												new TypeToken<List<Storytelling>>() {
												}.getType()));
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only the first nine entries are kept; 12 results leave entries 0 to
							// 8.
							if (list.size() > 9) {
								List<Storytelling> tmpList = new ArrayList<Storytelling>();
								tmpList.addAll(list.subList(0, 9));
								list.clear();
								list.addAll(tmpList);
							}
							// The adapter is set after the list is filled, so the pager builds its
							// pages from the final contents.
							holder.viewPager.setAdapter(adapter);
							// Resets the arrows to the first page: left hidden, right shown only
							// when the entries exceed one shelf, as with 5 entries at 4 per shelf.
							holder.leftArrow.clearAnimation();
							holder.rightArrow.clearAnimation();
							holder.leftArrow.setVisibility(View.GONE);
							holder.rightArrow.setVisibility(View.GONE);
							if (list.size() > GlobalUtil
									.getShelNum(context)) {
								holder.rightArrow
										.setVisibility(View.VISIBLE);
								Animation mAnimation2 = AnimationUtils
										.loadAnimation(context,
												R.anim.push_right_in);
								holder.rightArrow
										.startAnimation(mAnimation2);
							}
						}
					}
				});
		// The category name is set at once, so the row shows its label before the stories arrive.
		holder.channelName.setText(listItems.get(position).getName());
		return convertView;
	}

	public final class ListItemView { // 自定义控件集合
		public String name;
	}

	class ViewHolder {
		ImageView leftArrow;
		ImageView rightArrow;
		TextView channelName;
		BookViewPager viewPager;
		/**
		 * Identifies the latest bind of this row; the network callback compares against it before
		 * touching the views.
		 */
		ListenViewPagerAdapter adapter;
	}

	TranslateAnimation rightTranslateAnimation;
}
