/*
 * Runs a touch state machine around a list. onInterceptTouchEvent watches each drag and claims it
 * once it passes the touch slop while the adapter view is at its top or bottom. onTouchEvent then
 * moves the header's top margin by half the finger distance, and the release either starts a
 * refresh or springs back. Header and footer keep separate states shown through setState, and no
 * new pull is claimed while either is REFRESHING, so callers must finish with
 * onHeaderRefreshComplete or onFooterRefreshComplete. An AdapterView must be among the inflated
 * children, because the edge checks use it unguarded.
 */
package com.cyrano.jcrb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrano.zgzyyb.R;

/**
 * Vertical layout around a list or grid: pulling down at the top shows the header and refreshes,
 * pulling up at the bottom shows the footer and loads more. The header sits above the top edge
 * (negative top margin) and the footer below the bottom edge; moving the header margin slides
 * everything.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * Direction of the current drag; it is fixed once the drag passes the slop and reset on each
	 * ACTION_DOWN and each release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	/**
	 * -1 matches no state, so the equality check never skips the first setState for either side.
	 */
	private int mHeaderState = -1;
	private int mFooterState = -1;
	private int mPullState = PULL_NONE;
	private int mDownY;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);

		/** Called when a footer load starts, just before onFooterRefresh. */
		public void onFooterPreparRefresh();
	}

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// A drag must move at least this many pixels of raw Y before it counts as a pull, so taps
		// and small jitters stay with the list.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// Measured without constraints because the view is not laid out yet; this height sets the
		// hidden margin and every threshold below.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative margin equal to the header's height keeps it just above the layout's top
		// edge.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
		setState(PULL_TO_REFRESH, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added here, after the XML children are attached, so the footer is appended below them as
		// the last child.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		setState(PULL_TO_REFRESH, false);
		// If there are several AdapterView children, the last one wins; the header and footer are
		// skipped because they are not AdapterViews.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	private int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen Y keeps the measured distance stable while the header margin shifts this
		// layout's children.
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = y;
			// Every new touch starts unclaimed, and returning false here lets the down event reach
			// the list.
			mPullState = PULL_NONE;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mHeaderState != REFRESHING
				&& mFooterState != REFRESHING) {
			int deltaY = y - mDownY;
			// A pull is claimed only after moving past the slop, and only when the list cannot
			// scroll further in that direction. For example, with a slop of 16, a 20-pixel drag
			// down at the top sets PULL_DOWN.
			if (deltaY > mTouchSlop && isAtTop()) {
				mPullState = PULL_DOWN;
			} else if (deltaY < -mTouchSlop && isAtBottom()) {
				mPullState = PULL_UP;
			}
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// children.
		return mPullState != PULL_NONE;
	}

	private boolean isAtTop() {
		View child = mAdapterView.getChildAt(0);
		// An empty list counts as being at the top; otherwise the first item must be position 0
		// and its top must not be scrolled above the list's edge.
		return child == null || (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= 0);
	}

	private boolean isAtBottom() {
		View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// An empty list counts as being at the bottom; otherwise the last item must be visible and
		// its bottom must lie within the list's height.
		return child == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& child.getBottom() <= mAdapterView.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger distance, offset from the hidden position. With a 60-pixel header, a
			// 100-pixel drag down gives 50 - 60 = -10, and a 120-pixel drag gives 0, which is the
			// release threshold.
			int margin = (y - mDownY) / 2 - mHeaderViewHeight;
			if (mPullState == PULL_DOWN) {
				// Clamped so the header never moves above its hidden position.
				setHeaderTopMargin(Math.max(margin, -mHeaderViewHeight));
				setState(margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, true);
			} else if (mPullState == PULL_UP) {
				// For an upward pull the margin only goes below minus the header height, shifting
				// the list up to reveal the footer. With a 60-pixel header and a 50-pixel footer,
				// a 100-pixel drag up gives -50 - 60 = -110, which meets -60 - 50 and arms the
				// load.
				setHeaderTopMargin(Math.min(margin, -mHeaderViewHeight));
				setState(margin <= -mHeaderViewHeight - mFooterViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past the threshold: the header stays fully shown while the listener runs
			// the refresh.
			if (mPullState == PULL_DOWN && mHeaderState == RELEASE_TO_REFRESH) {
				setHeaderTopMargin(0);
				setState(REFRESHING, true);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (mPullState == PULL_UP && mFooterState == RELEASE_TO_REFRESH) {
				// Keeps the content shifted up so the footer stays in view while loading.
				setHeaderTopMargin(-mHeaderViewHeight - mFooterViewHeight);
				setState(REFRESHING, false);
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterPreparRefresh();
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else if (mPullState != PULL_NONE) {
				// Released short of the threshold, so the content springs back to its resting
				// position.
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			mPullState = PULL_NONE;
			break;
		}
		// Returns true for every event, including a down that no child consumed, so the rest of
		// that gesture stays here.
		return true;
	}

	/** Shows a state in the header or the footer: arrow, progress and label. */
	private void setState(int state, boolean header) {
		// Repeated states are skipped, so the many MOVE events touch the views only when the state
		// actually changes.
		if (state == (header ? mHeaderState : mFooterState)) {
			return;
		}
		ImageView image = header ? mHeaderImageView : mFooterImageView;
		image.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow flips to show that releasing now will trigger the action.
		image.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		(header ? mHeaderProgressBar : mFooterProgressBar).setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		int label;
		if (state == REFRESHING) {
			label = header ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_footer_refreshing_label;
		} else if (state == RELEASE_TO_REFRESH) {
			label = header ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_footer_release_label;
		} else {
			label = header ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_footer_pull_label;
		}
		(header ? mHeaderTextView : mFooterTextView).setText(label);
		if (header) {
			mHeaderState = state;
		} else {
			mFooterState = state;
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	/** Hides the header after a refresh and shows lastUpdated under its label. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mHeaderUpdateTextView.setText(lastUpdated);
		// Restoring the hidden margin also slides the list back into place.
		setHeaderTopMargin(-mHeaderViewHeight);
		setState(PULL_TO_REFRESH, true);
	}

	public void onFooterRefreshComplete() {
		// The footer is revealed only through the shifted header margin, so resetting that margin
		// hides it too.
		setHeaderTopMargin(-mHeaderViewHeight);
		setState(PULL_TO_REFRESH, false);
	}
}
