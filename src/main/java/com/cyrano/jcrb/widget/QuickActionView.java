/*
 * Builds a popup window around an inflated layout that holds a grid and two arrow views. Callers
 * create it with Builder, set the adapter, column count and listener, then call show. show
 * measures the content against the screen and places it from the anchor's position on screen.
 * Implementing DialogInterface lets item clicks use DialogInterface.OnClickListener, and cancel
 * simply dismisses.
 */
package com.cyrano.jcrb.widget;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cyrano.jcrb.adapter.IndexAdapter;
import com.cyrano.zgzyyb.R;

/**
 * Popup grid shown above or below its anchor, with an arrow pointing at it. A click on an item
 * goes to the listener with this popup as the dialog and the item position.
 */
public class QuickActionView extends PopupWindow implements DialogInterface {
	private View mAnchor;
	private View mRootView;
	private GridView mGridView;
	private DialogInterface.OnClickListener mListener;

	protected QuickActionView(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;
		mRootView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.action_popup_vertical, null);
		mGridView = (GridView) mRootView.findViewById(R.id.tracks);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// The grid position is delivered as the listener's "which" argument.
					mListener.onClick(QuickActionView.this, position);
				}
			}
		});
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background lets a touch outside the popup close it
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		// Focusable plus outside-touchable lets the popup take key events and close when touched
		// outside.
		setOutsideTouchable(true);
	}

	public static QuickActionView Builder(View anchor) {
		return new QuickActionView(anchor);
	}

	public void setAdapter(IndexAdapter adapter) {
		mGridView.setAdapter(adapter);
	}

	public void setNumColumns(int numColumns) {
		mGridView.setNumColumns(numColumns);
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	public void show() {
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(),
				location[1] + mAnchor.getHeight());
		DisplayMetrics dm = mAnchor.getResources().getDisplayMetrics();
		// shown on the side of the anchor with more room
		boolean onTop = anchorRect.top > dm.heightPixels - anchorRect.bottom;
		View arrow = mRootView.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		// Only one arrow is shown: the down arrow when the popup sits above the anchor, the up
		// arrow when it sits below.
		mRootView.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down).setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
		// Measured with the screen size as the upper bound, because the popup is not laid out yet
		// but its size is needed for placement.
		mRootView.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.AT_MOST));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		// Centered on the anchor, then clamped onto the screen. For example, a 720-pixel screen, a
		// 300-pixel popup and an anchor centered at 650 give 500, which is clamped to 420.
		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, dm.widthPixels - rootWidth));
		// When above, the popup's bottom edge meets the anchor's top; when below, its top edge
		// meets the anchor's bottom.
		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// The arrow is shifted within the clamped popup so it still points at the anchor's center.
		// In the example above that is 650 - 420 = 230, minus half the arrow's width.
		params.leftMargin = anchorRect.centerX() - xPos - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(params);
		// The popup grows out of the edge nearest the anchor.
		mRootView.startAnimation(AnimationUtils.loadAnimation(mAnchor.getContext(),
				onTop ? R.anim.grow_from_bottom : R.anim.grow_from_top));
		showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void cancel() {
		dismiss();
	}
}
