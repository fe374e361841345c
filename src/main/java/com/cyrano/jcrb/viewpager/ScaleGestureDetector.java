/*
 * Adapts the platform ScaleGestureDetector to a listener that receives this wrapper instead of the
 * platform detector. Callers read the scale factor and progress through the wrapper. Touch events
 * must be fed in through onTouchEvent, and each platform callback is relayed with the listener's
 * return value.
 */
package com.cyrano.jcrb.viewpager;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger pinch detector whose onScale also gets the focus point between the fingers.
 */
public class ScaleGestureDetector {

	private android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context,
			final SimpleOnScaleGestureListener listener) {
		mDetector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {

					public boolean onScaleBegin(
							android.view.ScaleGestureDetector detector) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					public boolean onScale(
							android.view.ScaleGestureDetector detector) {
						// The focus point between the fingers is passed along so the caller can
						// zoom around it.
						return listener.onScale(ScaleGestureDetector.this,
								detector.getFocusX(), detector.getFocusY());
					}

					public void onScaleEnd(
							android.view.ScaleGestureDetector detector) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
		// pinch only; a double tap zooms through MyGestureDetector
		mDetector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/**
	 * The span ratio since the previous scale event.
	 */
	public float getScaleFactor() {
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}

	public static class SimpleOnScaleGestureListener {

		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			return false;
		}

		/**
		 * The default of true lets the gesture proceed. Because onScale's default is false, the
		 * platform keeps accumulating the span until a subclass returns true.
		 */
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
