/*
 * Supplies a wheel with one TextView row per array element, showing its toString, or nothing for a
 * null element. initPadding applies to every row built after it and notifies registered observers,
 * so a wheel listening through registerDataSetObserver rebuilds its rows. A convertView is reused
 * only when it is a TextView.
 */
package com.galrovia.main.wheel.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelViewAdapter over an array: each item is a TextView with the item's text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context mContext;
	private final T[] mItems;
	private int mPaddingLeft, mPaddingTop;
	private final DataSetObservable mObservable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/** Left padding, and top and bottom padding, of each item's text. */
	public void initPadding(int left, int top) {
		mPaddingLeft = left;
		mPaddingTop = top;
		// WheelView's observer rebuilds its rows on this, which is how the new padding reaches
		// rows already shown.
		mObservable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// index must lie within 0 and getItemsCount() - 1; positions outside the array are drawn
		// with getEmptyItem.
		return textView(convertView, mItems[index] == null ? "" : mItems[index].toString());
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return textView(convertView, "");
	}

	private TextView textView(View convertView, String text) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		view.setText(text);
		// Top padding is used for the bottom as well, and right padding is always zero.
		view.setPadding(mPaddingLeft, mPaddingTop, 0, mPaddingTop);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
