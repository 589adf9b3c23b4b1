/*
 * Builds a DragSortListView by hand, with one header row and four adapter rows. A
 * DragSortController starts drags from each row's text1 view after a long press. The test feeds
 * raw touch events: a quick press and release drops nothing, while a press held past the
 * long-press timeout, a move and a release reports one drop. Drop positions count adapter rows
 * only, not the header.
 */
package com.galrovia.main.dslv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

	/** The screen's set-up: a header row, drags from the row's handle after a long press. */
	@Test
	public void aLongPressedRowDropsWhereTheFingerLeavesIt() {
		Context context = RuntimeEnvironment.getApplication();
		DragSortListView list = new DragSortListView(context, null);
		list.addHeaderView(new TextView(context));
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c", "d" }));
		// The controller serves both as float-view manager and as touch listener. Without the
		// listener, touches never reach it and no drag starts.
		DragSortController controller = new DragSortController(list);
		controller.setDragHandleId(android.R.id.text1);
		controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
		list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		List<String> drops = new ArrayList<>();
		list.setDropListener((from, to) -> drops.add(from + ">" + to));
		// Measuring and laying out creates the child rows and gives them positions. 2000 px is
		// tall enough for the header and all four rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 300, 2000);

		// Child 0 is the header, so children 1 and 3 are rows a and c. Touches 5 px below their
		// tops and at x 20 fall inside their text1 handles.
		int rowA = list.getChildAt(1).getTop() + 5, rowC = list.getChildAt(3).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, rowA, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, rowC, 0));
		assertEquals(List.of(), drops); // no long press, no drag

		t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, rowA, 0));
		// Advances the looper clock past the long-press timeout so the controller's delayed
		// long-press check runs and lifts the row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		long later = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, later, MotionEvent.ACTION_MOVE, 20, rowC, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, later, MotionEvent.ACTION_UP, 20, rowC, 0));
		// Row a, adapter position 0, was dropped at row c, position 2. The header is not counted.
		assertEquals(List.of("0>2"), drops);
	}
}
