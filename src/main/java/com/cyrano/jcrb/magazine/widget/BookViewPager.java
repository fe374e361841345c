package com.cyrano.jcrb.magazine.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Shelf pager of a front-page list row (magazines, newspapers, audio books, novels). A horizontal
 * drag makes ViewPager stop the list from intercepting, so the row pages while the list scrolls
 * vertically.
 */
public class BookViewPager extends ViewPager {

	public BookViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
