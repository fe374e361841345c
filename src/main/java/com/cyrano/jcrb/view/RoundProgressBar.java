/*
 * Draws a circular progress indicator whose look comes from XML attributes read once in the
 * constructor. setProgress stores the value and requests a redraw, and onDraw rebuilds the
 * geometry from the current size and padding on every pass. Two paints share one stroke width: the
 * colored one draws the arc and a gray copy draws the background ring.
 */
package com.cyrano.jcrb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrano.zgzyyb.R;

/**
 * Round download progress: an arc (with fill, a pie set inside the ring by Inside_Interval) swept
 * clockwise from the top, progress out of max; Show_Bottom draws the whole ring underneath.
 */
public class RoundProgressBar extends View {

	private int max;
	private int progress;
	private boolean fill;
	private boolean showBottom;
	private int insideInterval;
	private Paint paint;
	private Paint bottomPaint;
	/**
	 * Reused by every onDraw so drawing allocates nothing; it is reset at the start of each pass
	 * because the fill branch insets it.
	 */
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		max = a.getInt(R.styleable.RoundProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
		int paintWidth = a.getInt(R.styleable.RoundProgressBar_Paint_Width, 4);
		int paintColor = a.getColor(R.styleable.RoundProgressBar_Paint_Color, Color.rgb(0xff, 0x99, 0x00));
		showBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, true);
		insideInterval = a.getInt(R.styleable.RoundProgressBar_Inside_Interval, 0);
		a.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(paintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintWidth);
		// The copy is taken after the stroke setup, so the background ring keeps the same width
		// and style and differs only in color.
		bottomPaint = new Paint(paint);
		bottomPaint.setColor(Color.LTGRAY);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by half the stroke width because a stroke is centered on the oval's
		// edge, so this keeps it inside the padded area.
		float half = paint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		if (showBottom) {
			canvas.drawArc(oval, 0, 360, false, bottomPaint);
		}
		// For example, progress 25 of max 100 gives a 90-degree sweep, running from -90 (the top)
		// to 0 (the right).
		float sweep = 360f * progress / max;
		if (fill) {
			// The inset moves past the ring's inner edge plus insideInterval. STROKE is restored
			// afterwards because the same paint draws the ring-style arc on the next draw.
			oval.inset(half + insideInterval, half + insideInterval);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, sweep, true, paint);
			paint.setStyle(Paint.Style.STROKE);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}
}
