package com.cyrano.jcrb.widget.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;

/**
 * An AsyncImageView that can be zoomed and panned. The base matrix fits the bitmap into the view;
 * the supplementary matrix holds the user's zoom (getScale, 1 = fitted) and pan.
 */
public class MyAsyncImageView extends AsyncImageView {

	/** The bitmap on display, null until one is set. */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	public float mMaxZoom = 3f;
	public float mMinZoom = 1f;
	/** Scale of the fitted bitmap against its own pixels. */
	public float mBaseZoom = 1f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	public MyAsyncImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MyAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmapDisplayed.mBitmap = bitmap;
		mSuppMatrix.reset();
		if (getWidth() > 0) {
			setBaseMatrix();
		}
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBitmapDisplayed.mBitmap != null) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	private void setBaseMatrix() {
		float w = mBitmapDisplayed.mBitmap.getWidth();
		float h = mBitmapDisplayed.mBitmap.getHeight();
		mBaseZoom = Math.min(getWidth() / w, getHeight() / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((getWidth() - w * mBaseZoom) / 2f, (getHeight() - h * mBaseZoom) / 2f);
	}

	/** The matrix the bitmap is drawn with: the fitted base followed by zoom and pan. */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** Zooms about the view centre, at most to mMaxZoom, and re-centres. */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		zoomToNoCenter(Math.min(scale, mMaxZoom), centerX, centerY);
		center(true, true);
	}

	/** Brings the point (x, y) to the view centre and zooms there. */
	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		panBy(cx - x, cy - y);
		zoomTo(scale, cx, cy);
	}

	/** Zooms about (centerX, centerY) without limits or re-centring, and redraws. */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/** Sets the zoom about (centerX, centerY) in the matrix only; the next redraw shows it. */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
	}

	/**
	 * Animates the view from fromScale to toScale times its size about (centerX, centerY), e.g.
	 * from a pinch beyond the limit back to the limit set with zoomToNoCenterValue.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, centerX, centerY);
		animation.setDuration(300);
		startAnimation(animation);
	}

	/**
	 * Moves the bitmap so that it is centred along an axis where it is smaller than the view and
	 * leaves no gap at the edges where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (mBitmapDisplayed.mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmapDisplayed.mBitmap.getWidth(), mBitmapDisplayed.mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	private float centerDelta(float start, float end, int viewSize) {
		if (end - start < viewSize) {
			return (viewSize - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
}
