/*
 * Lists novel categories, one row each, with a title, a paging shelf and left and right arrows.
 * Each bind creates a new empty novel list and a NovelPagerAdapter over it, then asks
 * MagazineNetService for the category's novels. The callback fills that list and only then
 * attaches the pager adapter and sets the arrows. The holder remembers the list of its latest
 * bind, which lets a response that arrives after the row was recycled be ignored. The page count
 * is the list size divided by GlobalUtil.getShelNum, rounded up, and arrows show only where
 * another page lies in that direction.
 */
package com.cyrano.jcrb.novel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.cyrano.jcrb.magazine.widget.BookViewPager;
import com.cyrano.jcrb.net.CallBackInterface;
import com.cyrano.jcrb.net.MagazineNetService;
import com.cyrano.jcrb.novel.model.CategoryNovel;
import com.cyrano.jcrb.novel.model.NovelItem;
import com.cyrano.jcrb.novel.model.NovelList;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListAdapter extends BaseAdapter {
	/**
	 * 填充数据的list
	 */
	private List<CategoryNovel> listItems;

	/**
	 * 加载xml中组件的
	 */
	private LayoutInflater listContainer;
	// 上下文
	private Context context;
	private MagazineNetService netService;
	SharedPreferences userinfo;

	/**
	 * Overwritten by each response that is parsed, whichever row it belongs to.
	 */
	private NovelList data;

	public NovelListAdapter(Context context, List<CategoryNovel> listitems) {
		super();
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listitems;
		netService = new MagazineNetService(context);
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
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

	TranslateAnimation rightTranslateAnimation;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Identity matters: the callback compares this instance with holderRef.list to tell
		// whether the row still belongs to this bind.
		final List<NovelItem> list = new ArrayList<NovelItem>();
		new Handler() {
		};
		// Wraps the list by reference, so the page count follows the list once the response fills
		// it.
		final NovelPagerAdapter novelPagerAdapter = new NovelPagerAdapter(context, list);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.magazine_list_viewpager_item_index, null);
			holder.viewPager = (BookViewPager) convertView.findViewById(R.id.myViewPage);
			holder.leftArrow = (ImageView) convertView.findViewById(R.id.leftArrow);
			holder.rightArrow = (ImageView) convertView.findViewById(R.id.rightArrow);
			holder.channelName = (TextView) convertView.findViewById(R.id.channelName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A final copy so the listeners and the callback can reach the holder.
		final ViewHolder holderRef = holder;
		// Marks this bind as the row's current one; any earlier bind's pending response now fails
		// the identity check.
		holderRef.list = list;
		// 左点击
		holderRef.leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page back with the pager's smooth scroll.
				int index = holderRef.viewPager.getCurrentItem();
				index--;
				holderRef.viewPager.setCurrentItem(index, true);
			}
		});
		// 右点击
		holderRef.rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = holderRef.viewPager.getCurrentItem();
				index++;
				holderRef.viewPager.setCurrentItem(index, true);
			}
		});
		// 页面滑动监听，控制左右按钮闪烁情况
		holderRef.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// Pages are the list size divided by shelf size, rounded up; with a shelf of 3 and
				// 7 novels, 7 % 3 is 1, so 7 / 3 + 1 gives 3 pages, and the right arrow shows on
				// pages 0 and 1.
				int pageNum = list.size() % GlobalUtil.getShelNum(context) == 0 ? list.size() / GlobalUtil.getShelNum(context)
						: list.size() / GlobalUtil.getShelNum(context) + 1;
				if (page < pageNum - 1) {
					holderRef.rightArrow.setVisibility(View.VISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
					holderRef.rightArrow.startAnimation(mAnimation);
				} else {
					holderRef.rightArrow.clearAnimation();
					holderRef.rightArrow.setVisibility(View.GONE);
				}
				// The left arrow shows on every page after the first.
				if (page > 0) {
					holderRef.leftArrow.setVisibility(View.VISIBLE);
					Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
					holderRef.leftArrow.startAnimation(mAnimation);
				} else {
					holderRef.leftArrow.clearAnimation();
					holderRef.leftArrow.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		Log.v("Class_id", listItems.get(position).getClass_id());
		// The request is sent again on every bind, including for rows that were already loaded
		// before being scrolled back into view.
		netService.getNovelByCategoryId(listItems.get(position).getClass_id(), new CallBackInterface() {
			@Override
			public void onSuccess(int url_flag, JSONObject messageobj, JSONArray messagearray) {
				// 使用GsonBuilder防止在数据中看漏html标签。
				Gson gson = new GsonBuilder().disableHtmlEscaping().create();
				// A response without "result", or one for an earlier bind of a recycled row, leaves
				// the row unchanged. The list is cleared before parsing, so a parse error leaves an
				// empty shelf, and the adapter is still attached.
				if (messageobj != null && messageobj.has("result") && holderRef.list == list) {
					list.clear();
					try {
						data = gson.fromJson(messageobj.getString("result"), NovelList.class);
						list.addAll(data.getNovel_list());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Attached after the list is filled, so the pager reads the final page count
					// when it lays out.
					holderRef.viewPager.setAdapter(novelPagerAdapter);
					holderRef.leftArrow.clearAnimation();
					holderRef.rightArrow.clearAnimation();
					// Both arrows are reset first, since a recycled row may still show the arrows
					// or animations of its previous bind.
					holderRef.leftArrow.setVisibility(View.GONE);
					holderRef.rightArrow.setVisibility(View.GONE);
					// A right arrow is needed only when the novels spill past one shelf; with a
					// shelf of 3, 3 novels show none and 4 show one.
					if (list.size() > GlobalUtil.getShelNum(context)) {
						holderRef.rightArrow.setVisibility(View.VISIBLE);
						Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
						holderRef.rightArrow.startAnimation(mAnimation);
					}
				}
			}

		});
		// The title is set during the bind itself, before any response arrives.
		holder.channelName.setText(listItems.get(position).getClass_name());
		return convertView;
	}

	public final class ListItemView {
		public String name;
	}

	class ViewHolder {
		BookViewPager viewPager;
		ImageView leftArrow;
		ImageView rightArrow;
		TextView channelName;
		/**
		 * The novel list of the row's latest bind.
		 */
		List<NovelItem> list;
	}
}
