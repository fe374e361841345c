/*
 * Wraps the platform GestureDetector and adds an onUp callback that the platform listener lacks,
 * so one listener receives both the standard gestures and the finger lift.
 */
package com.cyrano.jcrb.viewpager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureDetector that also reports the lifting of the last finger through onUp.
 */
public class MyGestureDetector {

	private GestureDetector mDetector;
	private SimpleOnGestureListener mListener;

	public MyGestureDetector(Context context, SimpleOnGestureListener listener) {
		mListener = listener;
		mDetector = new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// onUp is evaluated first so it always runs, even when the detector has already
			// handled the event.
			handled = mListener.onUp(ev) || handled;
		}
		return handled;
	}

	public static class SimpleOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		public boolean onUp(MotionEvent e) {
			return false;
		}
	}
}
