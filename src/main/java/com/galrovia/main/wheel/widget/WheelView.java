package com.galrovia.main.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the items of a WheelViewAdapter. It shows visibleItems rows with the current
 * item, marked, in the middle one (the upper middle one for an even count); a drag turns it by
 * whole rows, a tap picks the row tapped, and each change of the current item is told to the
 * changing listeners.
 */
public class WheelView extends LinearLayout {
	private static final int MARK_COLOR = 0x33000000;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mFirstItem;
	private int mVisibleItems = 5;
	private boolean mScrollable = true;
	private float mDownY;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItems();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Whether touches turn this wheel; a wheel that can't be turned only shows its items. */
	public void initData(Context context, boolean scrollable) {
		mScrollable = scrollable;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		showItems();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/** Moves to the item, kept within the adapter's items; no adapter or no items: nothing. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		showItems();
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void showItems() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		mFirstItem = mCurrentItem - (mVisibleItems - 1) / 2;
		for (int i = mFirstItem; i < mFirstItem + mVisibleItems; i++) {
			View row = i >= 0 && i < mAdapter.getItemsCount() ? mAdapter.getItem(i, null, this) : mAdapter.getEmptyItem(null, this);
			row.setBackgroundColor(i == mCurrentItem ? MARK_COLOR : 0);
			addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable || getChildCount() == 0) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			int rowHeight = getChildAt(0).getHeight();
			float moved = mDownY - ev.getY();
			if (rowHeight > 0) {
				setCurrentItem(Math.abs(moved) < rowHeight / 2f ? mFirstItem + (int) (ev.getY() / rowHeight)
						: mCurrentItem + Math.round(moved / rowHeight));
			}
		}
		return true;
	}
}
