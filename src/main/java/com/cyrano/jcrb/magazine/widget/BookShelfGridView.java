/*
 * Draws a repeating shelf image behind a GridView's children. The constructor decodes the image at
 * reduced size. The first dispatchDraw scales it to the view width and one row height, then paints
 * rows from just below the first child down to the bottom before the children are drawn. Detaching
 * recycles the bitmap and resets the scaled flag, so the next draw decodes and scales again.
 */
package com.cyrano.jcrb.magazine.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.cyrano.jcrb.util.GlobalUtil;
import com.cyrano.zgzyyb.R;

public class BookShelfGridView extends GridView {
    private Bitmap background = null;
    /**
     * Both decodes use this one object, so the outWidth that dispatchDraw reads is the width
     * recorded by the most recent decode.
     */
    private BitmapFactory.Options options;
    private boolean backgroundScaled = false;
    private Context context;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearCache();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public BookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (background == null) {
            this.context = context;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inScreenDensity = 1;
            // A sample size of 2 decodes at half the width and half the height, which is a quarter
            // of the pixels.
            options.inSampleSize = 2;
            backgroundScaled = false;
            background = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bookshelf_layer_center, options);
        }
    }

    /**
     * Frees the shelf bitmap when the view leaves the window and sets the field to null; the next
     * draw decodes and scales it again.
     */
    private void clearCache() {
        if (background != null) {
            background.recycle();
        }
        background = null;
        backgroundScaled = false;
        System.gc();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int top = 0;
        int count = this.getChildCount();
        if (count > 0) {
            top = getChildAt(0).getTop() + GlobalUtil.dip2px(context, 30);
        }
        int bg_w = options.outWidth;
        int w = getWidth();
        int h = getHeight();
        // scale the shelf image once (again after a detach) to the view width and one row height
        if (!backgroundScaled){
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(),
                        R.drawable.bookshelf_layer_center, options);
            }
            // The width is fixed at the first draw after construction or after a detach, so a
            // later width change keeps the old size until clearCache runs.
            background = Bitmap.createScaledBitmap(background, w, GlobalUtil.dip2px(context, 160), true);
            backgroundScaled = true;
        }
        // Example: if dip2px(context, 160) returns 320, top is 60 and h is 1000, rows are drawn at
        // y 60, 380 and 700, and 1020 ends the loop.
        for (int j = top; j < h; j += GlobalUtil.dip2px(context,160)){
            for (int i = 0; i < w; i += bg_w) {
                canvas.drawBitmap(background, 0, j,null);
            }
        }
        // Children are drawn after the rows so that they appear on top of the shelf image.
        super.dispatchDraw(canvas);
    }
}
