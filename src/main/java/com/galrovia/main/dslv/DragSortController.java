/*
 * Turns touches on a DragSortListView into a row drag. Every event goes through a GestureDetector,
 * and a long press in ON_LONG_PRESS mode asks startDragPosition for the row and then asks the
 * list's startDrag to begin. While a drag is on, onTouch consumes each event, feeds moves to
 * dragTo, and ends with stopDrag, which drops only on ACTION_UP. The float view hooks return no
 * view and do nothing, so the list draws no float view unless they are overridden.
 */
package com.galrovia.main.dslv;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener and float view maker of a DragSortListView. With setDragInitMode(ON_LONG_PRESS)
 * a long press starts a drag at the row that startDragPosition gives: by default the row whose
 * drag handle (setDragHandleId) was touched.
 */
public class DragSortController implements View.OnTouchListener {
	public static final int ON_LONG_PRESS = 2;
	public static final int MISS = -1;

	private final DragSortListView mDslv;
	private final GestureDetector mDetector;
	private int mDragHandleId;
	private int mDragInitMode;
	private boolean mDragging;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mDetector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (mDragInitMode == ON_LONG_PRESS) {
					startDrag(e);
				}
			}
		});
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	private void startDrag(MotionEvent e) {
		int position = startDragPosition(e);
		// A miss, or a start the list refuses (drag disabled, a drag already running, or a header
		// or footer row), leaves mDragging false, so onTouch keeps returning false and the list
		// handles the touch itself.
		mDragging = position != MISS && mDslv.startDrag(position, (int) e.getX(), (int) e.getY());
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The detector sees every event, including those before any drag, because it has to time
		// the long press that sets mDragging.
		mDetector.onTouchEvent(ev);
		if (!mDragging) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDslv.dragTo((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// The last position is sent before stopDrag because stopDrag picks the target row from
			// the last touch point; on cancel the drag ends but the drop listener is not called.
			mDslv.dragTo((int) ev.getX(), (int) ev.getY());
			mDslv.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
			break;
		}
		return true;
	}

	/** The list position of the row whose drag handle the event hits, or MISS. */
	public int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX(), y = (int) ev.getY();
		int position = mDslv.pointToPosition(x, y);
		if (position == DragSortListView.INVALID_POSITION) {
			return MISS;
		}
		// pointToPosition gives an adapter position; subtracting the first visible position gives
		// the on-screen child index, so position 12 with first visible 10 is child 2.
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		// A handle id of 0 makes the whole row the handle.
		View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return MISS;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// The drawing rect is in the handle's own coordinates; offsetting it into the list's
		// coordinates lets it be compared with the event's x and y, which pointToPosition also
		// takes as list coordinates.
		mDslv.offsetDescendantRectToMyCoords(handle, r);
		return r.contains(x, y) ? position : MISS;
	}

	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	public View onCreateFloatView(int position) {
		return null;
	}

	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
	}

	public void onDestroyFloatView(View floatView) {
	}
}
