package com.cyrano.jcrb.widget;

import android.view.View;

/**
 * The bookshelf popup: the same grid popup, filled from a BookIndexAdapter.
 */
public class QuickActionViewBook extends QuickActionView {

	protected QuickActionViewBook(View anchor) {
		super(anchor);
	}

	public static QuickActionViewBook BuilderBook(View anchor) {
		return new QuickActionViewBook(anchor);
	}
}
