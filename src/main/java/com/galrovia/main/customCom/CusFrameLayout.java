package com.galrovia.main.customCom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * FrameLayout that takes a horizontal swipe away from its children. The touch-down then went to
 * a child and the layout's own touch listener never sees it, so the down's x is reported to the
 * OnDownNull listener first.
 */
public class CusFrameLayout extends FrameLayout {

	public interface OnDownNull {
		void onGetX(float x);
	}

	private OnDownNull mListener;
	private float mDownX, mDownY;
	private final int mTouchSlop;

	public CusFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDonwNullListener(OnDownNull l) {
		mListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			if (mListener != null) {
				mListener.onGetX(mDownX);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
