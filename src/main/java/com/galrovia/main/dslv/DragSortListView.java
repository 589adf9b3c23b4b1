package com.galrovia.main.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging. The DragSortController set as its touch listener
 * starts the drag; the float view it makes follows the finger, and on release the DropListener
 * gets the row's old and new place among the adapter's rows (header rows not counted).
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private DragSortController mFloatViewManager;
	private boolean mDragEnabled = true;
	private int mFromPosition = INVALID_POSITION;
	private View mFloatView;
	private final Point mFloatPoint = new Point();
	private final Point mTouchPoint = new Point();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setFloatViewManager(DragSortController manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	/** Starts dragging the row at the list position; false when that is not a data row. */
	boolean startDrag(int position, int x, int y) {
		if (!mDragEnabled || mFromPosition != INVALID_POSITION || position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return false;
		}
		mFromPosition = position;
		mFloatView = mFloatViewManager == null ? null : mFloatViewManager.onCreateFloatView(position);
		if (mFloatView != null) {
			mFloatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mFloatView.layout(0, 0, getWidth(), mFloatView.getMeasuredHeight());
		}
		dragTo(x, y);
		return true;
	}

	void dragTo(int x, int y) {
		mTouchPoint.set(x, y);
		if (mFloatView != null) {
			mFloatPoint.set(0, y - mFloatView.getHeight() / 2);
			mFloatViewManager.onDragFloatView(mFloatView, mFloatPoint, mTouchPoint);
		}
		invalidate();
	}

	/** Ends the drag; with drop, the listener gets the row it started on and the row under the finger. */
	void stopDrag(boolean drop) {
		int to = getFirstVisiblePosition();
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getTop() <= mTouchPoint.y) {
				to = getFirstVisiblePosition() + i;
			}
		}
		to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
		int from = mFromPosition;
		mFromPosition = INVALID_POSITION;
		if (mFloatView != null) {
			mFloatViewManager.onDestroyFloatView(mFloatView);
			mFloatView = null;
		}
		invalidate();
		if (drop && mDropListener != null) {
			mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(mFloatPoint.x, mFloatPoint.y);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
