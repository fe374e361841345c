/*
 * Splits one flat data list into pages of GlobalUtil.getShelNum(mContext) items and shows each
 * page as a GridView backed by a GridAdapter built with the same type string. Each page is its own
 * View: it is added to the container in instantiateItem, removed in destroyItem, and matched by
 * identity in isViewFromObject. The context must be an Activity, because its layout inflater is
 * used.
 */
package com.cyrano.jcrb.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页频道行的书架分页, each page a grid of GlobalUtil.getShelNum items shown by GridAdapter of
 * the same type.
 */
public class FrontPageViewPagerAdapter extends PagerAdapter {

	/**
	 * 数据
	 */
	private List<?> mDataList;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * magazine, novel, listen or news
	 */
	private String type;

	public FrontPageViewPagerAdapter(Context context, List<?> dataList, String type) {
		this.mDataList = dataList;
		this.mContext = context;
		this.type = type;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		// Rounds up to whole pages: 10 items at 4 per page give 10 % 4 = 2, so 10 / 4 + 1 = 3
		// pages, while 8 items give exactly 2 and an empty list gives 0.
		return mDataList.size() % GlobalUtil.getShelNum(mContext) == 0 ? mDataList
				.size() / GlobalUtil.getShelNum(mContext)
				: mDataList.size() / GlobalUtil.getShelNum(mContext) + 1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.viewpager_item_bookshelf, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);

		List<Object> resultList = new ArrayList<Object>();
		// Page p copies indexes p*n up to, but not including, min(size, (p+1)*n); with n = 4 and
		// 10 items, page 2 holds only indexes 8 and 9.
		for (int i = position * GlobalUtil.getShelNum(mContext); i < Math.min(
				mDataList.size(), (position + 1) * GlobalUtil.getShelNum(mContext)); i++) {
			resultList.add(mDataList.get(i));
		}

		GridAdapter adapter = new GridAdapter(mContext, resultList, type);
		gridView.setAdapter(adapter);

		container.addView(view);

		return view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
