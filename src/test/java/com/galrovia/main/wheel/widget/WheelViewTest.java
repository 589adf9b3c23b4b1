/*
 * Drives a five-item WheelView, four rows shown, with real measure, layout and touch events, and
 * records each current-item change its listener reports. A drag moves the current item by the rows
 * dragged, a tap on the top row makes its item current, setCurrentItem clamps to the last item,
 * and a wheel made not scrollable ignores drags.
 */
package com.galrovia.main.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
	/**
	 * JUnit makes a new instance for each test, so each list starts empty.
	 */
	private final List<String> changes = new ArrayList<>();

	private WheelView wheel(boolean scrollable) {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.initData(RuntimeEnvironment.getApplication(), scrollable);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[] { "a", "b", "c", "d", "e" }));
		wheel.setVisibleItems(4);
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		return wheel;
	}

	private static int rowHeight(WheelView wheel) {
		// Width fixed at 300 and height unbounded, so the wheel sizes itself from its rows; the
		// first child's height is one row.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		return wheel.getChildAt(0).getHeight();
	}

	/**
	 * No move events come between down and up, so the wheel sees only two positions, 50 ms apart.
	 */
	private static void touch(WheelView wheel, float downY, float upY) {
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, downY, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, upY, 0));
	}

	/**
	 * Child 1 is the second of the four shown rows, the one these tests expect to hold the current
	 * item.
	 */
	private static String marked(WheelView wheel) {
		return ((TextView) wheel.getChildAt(1)).getText().toString();
	}

	@Test
	public void dragAndTapChooseTheCurrentItemAndTellTheListener() {
		WheelView wheel = wheel(true);
		wheel.setCurrentItem(1);
		int row = rowHeight(wheel);
		// From 3.5 rows to 1.5 rows is two rows up: item 1 (b) becomes item 3 (d).
		touch(wheel, 3.5f * row, 1.5f * row); // drag up two rows
		assertEquals("d", marked(wheel));
		// Lays the wheel out again so the rows match the new current item before the tap.
		rowHeight(wheel);
		touch(wheel, 0.5f * row, 0.5f * row); // tap the top row
		assertEquals("c", marked(wheel));
		// 99 lies past the last index 4, so the listener reports 2>4.
		wheel.setCurrentItem(99);
		assertEquals(List.of("0>1", "1>3", "3>2", "2>4"), changes);
	}

	@Test
	public void aWheelThatCannotTurnKeepsItsItem() {
		WheelView wheel = wheel(false);
		wheel.setCurrentItem(1);
		int row = rowHeight(wheel);
		touch(wheel, 3.5f * row, 1.5f * row);
		assertEquals("b", marked(wheel));
		assertEquals(List.of("0>1"), changes);
	}
}
