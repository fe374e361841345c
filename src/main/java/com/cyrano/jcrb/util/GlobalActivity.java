/*
 * Adds a centered ProgressBar on top of a screen's content, and showGif and cancleGif switch its
 * visibility. intiteGif must run after setContentView and before either toggle, since gif is null
 * until then and the toggles would throw.
 */
package com.cyrano.jcrb.util;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyrano.zgzyyb.R;

/**
 * Base activity of the secondary screens; the readers use its loading indicator.
 */
public class GlobalActivity extends FragmentActivity {
	private ProgressBar gif;

	/**
	 * 在内容上方加入加载动画并显示, 在setContentView之后调用
	 */
	public void intiteGif() {
		gif = new ProgressBar(this);
		gif.setId(R.id.gif);
		// addContentView stacks the bar above the existing content instead of replacing it, and
		// center gravity places it in the middle of the window.
		addContentView(gif, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void showGif() {
		gif.setVisibility(View.VISIBLE);
	}

	public void cancleGif() {
		gif.setVisibility(View.GONE);
	}
}
