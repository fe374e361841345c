/*
 * Splits a list of magazines into pager pages of GlobalUtil.getShelNum(mContext) items each, and
 * shows each page as a grid backed by a GridAdapter over that page's slice. The pager calls
 * getCount for the number of pages, instantiateItem to inflate and add a page, and destroyItem to
 * remove it, with the page view itself serving as the key object.
 */
package com.cyrano.jcrb.magazine.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrano.jcrb.magazine.model.Magazine;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

public class BookViewPagerAdapter extends PagerAdapter {

	/**
	 * 数据
	 */
	private List<Magazine> mDataList = new ArrayList<Magazine>();

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 总页数
	 */
	private int mCount;

	/**
	 * 每一页的视图
	 */
	private List<View> mViews;

	/**
	 * 
	 * @param context
	 * @param dataList
	 */
	public BookViewPagerAdapter(Context context, List<Magazine> dataList) {
		// Keeps the caller's list object itself rather than a copy, so ChannelListAdapter can fill
		// it before attaching this adapter.
		this.mDataList = dataList;
		this.mContext = context;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the match.
		return view == object;
	}

	@Override
	public int getCount() {
		// Ceiling division: at 3 per page, 6 magazines give 2 pages and 7 give 7/3+1 = 3; an empty
		// list gives 0. The per-page value must not be zero.
		return mDataList.size() % GlobalUtil.getShelNum(mContext) == 0 ? mDataList
				.size() / GlobalUtil.getShelNum(mContext)
				: mDataList.size() / GlobalUtil.getShelNum(mContext) + 1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 指定标题
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// mContext must be an Activity, or this cast throws ClassCastException.
		View view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.viewpager_item_bookshelf, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);

		List<Magazine> resultList = new ArrayList<Magazine>();
		// Page p covers indices p*n up to, but not including, min(size, (p+1)*n); with n = 3 and 7
		// magazines, page 2 holds only index 6.
		for (int i = position * GlobalUtil.getShelNum(mContext); i < Math.min(
				mDataList.size(), (position + 1) * GlobalUtil.getShelNum(mContext)); i++) {
			resultList.add(mDataList.get(i));
		}

		GridAdapter adapter = new GridAdapter(mContext, resultList);
		gridView.setAdapter(adapter);

		container.addView(view);

		return view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
