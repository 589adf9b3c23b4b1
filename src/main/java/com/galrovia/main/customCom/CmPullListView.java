package com.galrovia.main.customCom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;

/**
 * ListView with pull-to-refresh and an end-of-list footer. Pulling down from the top by more than
 * PULL_DP, or setRefreshing(), shows the refreshing header and calls the OnRefreshListener;
 * onRefreshComplete() hides the header. addMoreButton() shows the "no more" footer,
 * removeMoreButton() takes it away.
 */
public class CmPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DP = 60;

	private OnRefreshListener mListener;
	private TextView mRefreshHeader;
	private TextView mMoreButton;
	private boolean mRefreshing;
	private boolean mMoreAdded;
	private float mDownY = -1;

	public CmPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// The header row is a wrapper, so the hidden text takes no height in the list.
		LinearLayout header = new LinearLayout(context);
		mRefreshHeader = new TextView(context);
		mRefreshHeader.setText(R.string.cm_pull_refreshing);
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setPadding(0, padding, 0, padding);
		mRefreshHeader.setVisibility(View.GONE);
		header.addView(mRefreshHeader, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addHeaderView(header, null, false);
		mMoreButton = new TextView(context);
		mMoreButton.setText(R.string.cm_pull_no_more);
		mMoreButton.setGravity(Gravity.CENTER);
		mMoreButton.setPadding(0, padding, 0, padding);
	}

	public void setonRefreshListener(OnRefreshListener l) {
		mListener = l;
	}

	public void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mRefreshHeader.setVisibility(View.VISIBLE);
		setSelection(0);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mRefreshHeader.setVisibility(View.GONE);
	}

	public void addMoreButton() {
		if (!mMoreAdded) {
			addFooterView(mMoreButton, null, false);
			mMoreAdded = true;
		}
	}

	public void removeMoreButton() {
		if (mMoreAdded) {
			removeFooterView(mMoreButton);
			mMoreAdded = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			mDownY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && ev.getY() - mDownY > PULL_DP * getResources().getDisplayMetrics().density) {
				setRefreshing();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
