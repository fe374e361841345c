/*
 * Holds the current URL, the loaded bitmap and a loading flag as its state. setUrl shows the
 * default image and starts a LoadTask, which downloads and decodes in the background and applies
 * the result on the main thread only if the URL still matches. The setImageDrawable override
 * clears all three fields, so a picture set directly makes any pending result be discarded. An
 * optional listener hears about the start, success or failure of a load.
 */
package com.cyrano.jcrb.widget.imagecache;

import com.cyrano.jcrb.net.HttpConManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cyrano.zgzyyb.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that loads its picture from a URL off the main thread. The default image is shown
 * until the picture arrives; a result for a URL that has since been replaced is dropped.
 */
public class AsyncImageView extends ImageView {

	public interface OnImageViewLoadListener {
		void onLoadingStarted(AsyncImageView imageView);

		void onLoadingEnded(AsyncImageView imageView, Bitmap image);

		void onLoadingFailed(AsyncImageView imageView, Throwable throwable);
	}

	private String mUrl;
	private Bitmap mBitmap;
	private boolean mLoading;
	private Drawable mDefaultDrawable;
	private int mInDensity;
	private OnImageViewLoadListener mOnImageViewLoadListener;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
		mDefaultDrawable = a.getDrawable(R.styleable.AsyncImageView_defaultSrc);
		// 0 means the stream is decoded without density scaling.
		mInDensity = a.getInt(R.styleable.AsyncImageView_inDensity, 0);
		String url = a.getString(R.styleable.AsyncImageView_url);
		a.recycle();
		if (mDefaultDrawable != null) {
			setImageDrawable(mDefaultDrawable);
		}
		if (url != null) {
			setUrl(url);
		}
	}

	public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
		mOnImageViewLoadListener = listener;
	}

	public void setUrl(String url) {
		// the same URL again keeps the picture shown or on its way
		if (url != null && url.equals(mUrl) && (mBitmap != null || mLoading)) {
			return;
		}
		// This must run before mUrl is assigned, because the override clears mUrl along with the
		// bitmap and the flag.
		setImageDrawable(mDefaultDrawable);
		mUrl = url;
		// A null URL just leaves the default image in place, with nothing to load.
		mLoading = url != null;
		if (url == null) {
			return;
		}
		if (mOnImageViewLoadListener != null) {
			mOnImageViewLoadListener.onLoadingStarted(this);
		}
		// The thread pool lets several views load at once instead of queuing on AsyncTask's serial
		// default executor.
		new LoadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** A picture set from outside replaces the one this view was loading or showing. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Clearing mUrl makes any LoadTask still running discard its result in onPostExecute.
		mUrl = null;
		mBitmap = null;
		mLoading = false;
		super.setImageDrawable(drawable);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private Throwable error;

		LoadTask(String url) {
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(HttpConManager.redirect(url)).openStream();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDensity = mInDensity;
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					// decodeStream returns null for data it cannot decode; recording an error here
					// gives onLoadingFailed a cause.
					if (bitmap == null) {
						error = new IOException("not an image: " + url);
					}
					return bitmap;
				} finally {
					// The finally block closes the stream whether or not decoding succeeded.
					in.close();
				}
			} catch (IOException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A result for a URL that is no longer current is dropped, for example after setUrl
			// with another address or a direct setImageDrawable.
			if (!url.equals(mUrl)) {
				return;
			}
			mLoading = false;
			if (bitmap != null) {
				setImageBitmap(bitmap);
				// The fields are set again after setImageBitmap, because ImageView routes it
				// through the setImageDrawable override, which clears them.
				mUrl = url;
				mBitmap = bitmap;
				if (mOnImageViewLoadListener != null) {
					mOnImageViewLoadListener.onLoadingEnded(AsyncImageView.this, bitmap);
				}
			} else if (mOnImageViewLoadListener != null) {
				mOnImageViewLoadListener.onLoadingFailed(AsyncImageView.this, error);
			}
		}
	}
}
