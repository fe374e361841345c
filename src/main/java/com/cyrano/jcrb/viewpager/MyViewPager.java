package com.cyrano.jcrb.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the newspaper page images. The readers forward touches to the public onTouchEvent
 * themselves, so a page turns only when the zoomed image does not take the drag.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A forwarded event may lack the pointer the pager is tracking (a finger lifted during a pinch
	 * was never forwarded). That pointer index is out of range, which the callers catch as an
	 * ArrayIndexOutOfBoundsException. MotionEvent reports it as an IllegalArgumentException on a
	 * device and as an IllegalStateException under Robolectric.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			throw new ArrayIndexOutOfBoundsException(e.getMessage());
		} catch (IllegalStateException e) {
			throw new ArrayIndexOutOfBoundsException(e.getMessage());
		}
	}
}
