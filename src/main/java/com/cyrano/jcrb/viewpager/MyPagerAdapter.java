package com.cyrano.jcrb.viewpager;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter for {@link MyViewPager}. Subclasses override the View-container methods
 * (instantiateItem(View,int), destroyItem(View,int,Object), startUpdate(View), finishUpdate(View)),
 * which PagerAdapter's ViewGroup versions forward to.
 */
public abstract class MyPagerAdapter extends PagerAdapter {
}
