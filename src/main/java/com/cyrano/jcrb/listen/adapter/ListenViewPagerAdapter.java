/*
 * Splits a Storytelling list into pages of GlobalUtil.getShelNum items, each shown as a GridView
 * backed by a new GridAdapter for that slice. Pages are built in instantiateItem and removed in
 * destroyItem, and the page view itself serves as the key object.
 */
package com.cyrano.jcrb.listen.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrano.jcrb.listen.model.Storytelling;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架适配器<br>
 */

public class ListenViewPagerAdapter extends
		PagerAdapter {

	private Context mContext;

	private int mCount;

	private List<View> mViews;

	private List<Storytelling> mDataList = new ArrayList<Storytelling>();

	public ListenViewPagerAdapter(Context mContext, List<Storytelling> mDataList) {
		this.mDataList = mDataList;
		this.mContext = mContext;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public int getCount() {
		// Rounds up: for 10 items and 4 per page, 10 % 4 is 2, so 10 / 4 + 1 gives 3 pages; an
		// empty list gives 0.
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
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		final View mView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.viewpager_item_bookshelf, null);
		GridView gridView = (GridView) mView.findViewById(R.id.gridView);
		List<Storytelling> dataList = new ArrayList<Storytelling>();
		// Page p covers indices n*p up to but not including min(size, n*(p+1)); with n = 4 and 10
		// items, page 2 gets indices 8 and 9.
		for (int i = GlobalUtil.getShelNum(mContext) * position; i < Math.min(
				mDataList.size(), GlobalUtil.getShelNum(mContext)
						* (position + 1)); i++) {
			dataList.add(mDataList.get(i));
		}
		// The slice is a fresh list, so each page's adapter sees only its own items.
		GridAdapter adapter = new GridAdapter(mContext, dataList);
		gridView.setAdapter(adapter);

		// The view is both added and returned, which lets isViewFromObject match by identity and
		// destroyItem remove it.
		container.addView(mView);

		return mView;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
