/*
 * Draws a shelf picture behind the grid's items, repeated in rows down the view, and then draws
 * the items on top. The constructor decodes the image at reduced size. The first draw after each
 * decode scales it to the view's width and a 160dp height. Rows start 30dp below the first child's
 * top edge, so the shelves scroll with the items. Detaching frees the bitmap, and the next draw
 * decodes it again.
 */
package com.cyrano.jcrb.listen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

public class ListenShelfGridView extends GridView {

	private Bitmap background;// 背景
	private BitmapFactory.Options options;

	private Context context;
	/**
	 * False while the bitmap is still unscaled. dispatchDraw sets it true once it has scaled the
	 * bitmap.
	 */
	private boolean hasChange = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (background != null) {
			background.recycle();
		}
		background = null;
		System.gc();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public ListenShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (background == null) {
			this.context = context;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inScreenDensity = 1;
			// A sample size of 2 decodes the image at half its width and height, which is a
			// quarter of the pixels.
			options.inSampleSize = 2;
			hasChange = false;
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.bookshelf_layer_center, options);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		int count = this.getChildCount();
		// With no children, top stays 0 and the rows start at the view's own top edge.
		if (count > 0) {
			top = this.getChildAt(0).getTop();
			top = top + GlobalUtil.dip2px(context, 30);
		}
		// The decode fills in outWidth with the decoded width, not the scaled width, and the inner
		// loop uses it as its step.
		int bgWidth = options.outWidth;
		int width = this.getWidth();
		int height = this.getHeight();
		// A detach recycled the bitmap, so it is decoded again for the next scaling.
		if (background == null) {
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.bookshelf_layer_center, options);
			hasChange = false;
		}
		// Scales only once after each decoding, on the first draw, to the view's current width and
		// 160dp high. hasChange blocks rescaling later.
		if (!hasChange) {
			background = Bitmap.createScaledBitmap(background, width,
					GlobalUtil.dip2px(context, 160), true);
			hasChange = true;
		}
		// Rows step by 160dp, the same height the bitmap was scaled to, so they stack without
		// gaps. For example, if dip2px gives 320 for 160dp, with top 40 and height 1000, rows are
		// drawn at 40, 360 and 680.
		for (int y = top; y < height; y += GlobalUtil.dip2px(context, 160)) {
			for (int x = 0; x < width; x += bgWidth) {
				canvas.drawBitmap(background, 0, y, null);
			}
		}
		// Called last so that the children are painted over the shelf background.
		super.dispatchDraw(canvas);
	}
}
