/*
 * Draws one outlined circle per adapter page of an attached ViewPager, plus a solid circle over
 * the current page, with colors, stroke width and radius taken from styled attributes. The page
 * count is read from the pager on every measure and draw. The highlighted page is only what
 * setCurrentItem last set, since nothing here listens for page changes.
 */
package com.cyrano.jcrb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cyrano.zgzyyb.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page filled.
 */
public class CirclePageIndicator extends View {
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private boolean mCentered;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		mPaintPageFill.setStyle(Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x00000000));
		mPaintStroke.setStyle(Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		mPaintFill.setStyle(Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		a.recycle();
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int item) {
		// setViewPager must be called first, because mViewPager is used here without a null check.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centers are spaced three radii apart, so each circle two radii wide is followed by a gap
		// of one radius.
		float threeRadius = mRadius * 3;
		float y = getPaddingTop() + mRadius;
		float x = getPaddingLeft() + mRadius;
		if (mCentered) {
			// For example, with width 100, no padding, radius 3 and four pages: x = 3 + 50 - 18 =
			// 35, giving centers at 35, 44, 53 and 62.
			x += (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f - (count * threeRadius) / 2.0f;
		}
		// Shrinking by half the stroke keeps the outline within mRadius; with a zero stroke width
		// both radii match and no outline is drawn.
		float strokeRadius = mRadius - mPaintStroke.getStrokeWidth() / 2.0f;
		for (int i = 0; i < count; i++) {
			float cx = x + i * threeRadius;
			if (mPaintPageFill.getAlpha() > 0) {
				canvas.drawCircle(cx, y, strokeRadius, mPaintPageFill);
			}
			if (strokeRadius != mRadius) {
				canvas.drawCircle(cx, y, strokeRadius, mPaintStroke);
			}
		}
		// Drawn last at full radius, so it covers the current page's outline.
		canvas.drawCircle(x + mCurrentPage * threeRadius, y, mRadius, mPaintFill);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width holds count diameters, count-1 gaps of one radius and one extra pixel. For
		// four pages of radius 3 that is 24 + 9 + 1 = 34, plus padding, before resolveSize applies
		// the parent's limits.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
		int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
