/*
 * Arranges three children in one ViewGroup: two side panels, each 4/5 of the width and pinned to
 * the left and right edges, and a full-width centre view drawn over them and shifted sideways by
 * mState times the panel width. The show methods change mState and which panel is visible, then
 * request a layout, so the centre only moves when onLayout next runs. Touch interception closes an
 * open panel when a press lands on the part of the centre still on screen. All three setters must
 * be called before a panel is shown, because show uses both panels and the touch check uses the
 * centre.
 */
package com.cyrano.jcrb.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a left and a right panel under a centre view. Showing a panel moves the centre aside by
 * the panel width; calling the same show again (or touching the moved centre) closes it.
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * Each state value is also the sign of the centre's offset in onLayout: LEFT moves the centre
	 * right by the panel width, RIGHT moves it left, and CLOSED leaves it at 0.
	 */
	private static final int CLOSED = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = -1;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private int mState = CLOSED;
	/**
	 * Set on ACTION_DOWN and kept for the rest of that gesture, so the later events of the same
	 * touch are handled here too.
	 */
	private boolean mTouchOnCenter;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLeftView(View view) {
		mLeftView = view;
		mLeftView.setVisibility(View.INVISIBLE);
		// Index 0 puts the side panels before the centre, which is appended last, so the centre is
		// drawn on top of them.
		addView(view, 0);
	}

	public void setRightView(View view) {
		mRightView = view;
		mRightView.setVisibility(View.INVISIBLE);
		addView(view, 0);
	}

	public void setCenterView(View view) {
		mCenterView = view;
		addView(view);
	}

	public void showLeftView() {
		show(mState == LEFT ? CLOSED : LEFT);
	}

	public void showRightView() {
		show(mState == RIGHT ? CLOSED : RIGHT);
	}

	private void show(int state) {
		mState = state;
		// Only the panel being opened is made visible; going to CLOSED hides both.
		mLeftView.setVisibility(state == LEFT ? View.VISIBLE : View.INVISIBLE);
		mRightView.setVisibility(state == RIGHT ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
	}

	private int getSideWidth() {
		// Matches the side measure spec in onMeasure. For example, a 500 px wide menu gives 400 px
		// panels.
		return getWidth() * 4 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int sideSpec = MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(child == mCenterView ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : sideSpec,
					heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int side = getSideWidth();
		if (mLeftView != null)
			mLeftView.layout(0, 0, side, height);
		if (mRightView != null)
			mRightView.layout(width - side, 0, width, height);
		if (mCenterView != null) {
			// With a width of 500 and side 400, LEFT lays the centre out at 400..900 and RIGHT at
			// -400..100, so in both cases 100 px of the centre stays on screen.
			int offset = mState * side;
			mCenterView.layout(offset, 0, offset + width, height);
		}
	}

	/** While a panel is open, a touch on the moved centre closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The centre's laid-out bounds include the shift, so only a press on its visible strip
			// counts, and only while a panel is open.
			mTouchOnCenter = mState != CLOSED && ev.getX() >= mCenterView.getLeft()
					&& ev.getX() < mCenterView.getRight();
		}
		// Returning true takes the rest of the gesture away from the centre's own children.
		return mTouchOnCenter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchOnCenter && ev.getAction() == MotionEvent.ACTION_UP) {
			// The panel closes on the finger's release, not on the press.
			show(CLOSED);
		}
		return mTouchOnCenter;
	}
}
