/*
 * Splits a News list into ViewPager pages of GlobalUtil.getShelNum items each and shows each page
 * as a GridView backed by GridAdapter. Pages are built on demand in instantiateItem and removed in
 * destroyItem. The page object is the inflated view itself, which is why isViewFromObject compares
 * by identity.
 */
package com.cyrano.jcrb.newspaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrano.jcrb.model.News;
import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager的适配器
 * 
 */
public class BookViewPagerAdapter extends PagerAdapter {
    private List<News> mDataList = new ArrayList<News>();  //数据源
    private Context mContext;
    private List<View> mViews;
    private int mCount;            //viewpager总共有多少页
    
    public BookViewPagerAdapter(Context context,List<News> list) {
    	this.mDataList = list;
    	this.mContext = context;
		}

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    //得到viewpager的页数
    @Override
    public int getCount() {
        // Ceiling of size divided by the per-page count: 25 items at 12 per page gives 25/12 = 2,
        // plus 1 for the remainder, so 3 pages. An empty list gives 0.
        return mDataList.size()%GlobalUtil.getShelNum(mContext) == 0 ? mDataList.size()/GlobalUtil.getShelNum(mContext): mDataList.size()/GlobalUtil.getShelNum(mContext)+1;
    }

    //消除viewpager里的哪一页
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((View) object);
       
    }

    //获得页数对应的title
    @Override
    public CharSequence getPageTitle(int position){
        return "";
    }

    //初始化对应页数的view页面
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The context must be an Activity, because its inflater is reached through a cast.
        View view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.zynews_viewpager_item_bookshelf, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);

        List<News> resultList = new ArrayList<News>();
        // Copies indices from position times the per-page count up to the smaller of the list size
        // and the next page's start; with 25 items at 12 per page, page 2 holds only index 24.
        for(int i=GlobalUtil.getShelNum(mContext)*position;i<Math.min(mDataList.size(), GlobalUtil.getShelNum(mContext)*(position+1));i++){
        	resultList.add(mDataList.get(i));
        }
        GridAdapter adapter = new GridAdapter(mContext, resultList);        
        gridView.setAdapter(adapter); 
        container.addView(view);
        
        return view;
    }

    @Override
    public Parcelable saveState(){
        return null;
    }
}
