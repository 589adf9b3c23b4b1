package com.galrovia.main.customCom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that springs back when pulled past either end and tells its OnScrollListener each
 * new scroll offset and when the bottom is reached.
 */
public class ReboundScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);

		void onScrollBottom();
	}

	private OnScrollListener mListener;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void setOnScrollListener(OnScrollListener l) {
		mListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener == null) {
			return;
		}
		mListener.onScroll(t);
		View child = getChildAt(0);
		if (child != null && t > oldt && t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight()) {
			mListener.onScrollBottom();
		}
	}
}
