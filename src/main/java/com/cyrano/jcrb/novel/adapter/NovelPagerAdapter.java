/*
 * Splits a novel list into pages of GlobalUtil.getShelNum items each. Every page becomes a
 * GridView backed by a new NovelGridAdapter holding that page's slice. The list is held by
 * reference, so getCount follows changes made to it by the caller.
 */
package com.cyrano.jcrb.novel.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrano.jcrb.novel.model.NovelItem;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架Pager适配器
 */
public class NovelPagerAdapter extends PagerAdapter {
	private List<View> mViews;
	private int mCount;
	private List<NovelItem> mDataList = new ArrayList<NovelItem>();
	private Context mContext;

	public NovelPagerAdapter(Context context, List<NovelItem> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public int getCount() {
		// Size divided by shelf size, rounded up: 10 novels on a shelf of 4 give 3 pages, and an
		// empty list gives 0.
		return mDataList.size() % GlobalUtil.getShelNum(mContext) == 0 ? mDataList.size()
				/ GlobalUtil.getShelNum(mContext) : mDataList.size() / GlobalUtil.getShelNum(mContext) + 1;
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
		// The context must be an Activity, or this cast throws.
		View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.viewpager_item_bookshelf, null);
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		List<NovelItem> resultList = new ArrayList<NovelItem>();
		// Takes indices from shelf * position up to the smaller of the size and shelf * (position
		// + 1), minus one. For 10 novels, a shelf of 4 and page 2, that is indices 8 to 9.
		for (int i = GlobalUtil.getShelNum(mContext) * position; i <= Math.min(mDataList.size(),
				GlobalUtil.getShelNum(mContext) * (position + 1)) - 1; i++) {
			resultList.add(mDataList.get(i));
		}
		NovelGridAdapter adapter = new NovelGridAdapter( mContext, resultList);
		gridView.setAdapter(adapter);
		container.addView(view);
		return view;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
