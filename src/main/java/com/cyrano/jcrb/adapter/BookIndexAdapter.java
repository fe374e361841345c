/*
 * Shows the same icon-and-name cells as IndexAdapter, but its constructor accepts only a list of
 * BookCategory.
 */
package com.cyrano.jcrb.adapter;

import android.content.Context;

import com.cyrano.jcrb.model.BookCategory;

import java.util.List;

/**
 * 书架弹出菜单的格子: 图标和名称.
 */
public class BookIndexAdapter extends IndexAdapter {

	public BookIndexAdapter(Context context, List<BookCategory> listItems) {
		super(context, listItems);
	}
}
