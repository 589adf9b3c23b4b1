/*
 * The constructor builds a hidden, scrollable column for the menu items, and attachToActivity
 * moves the window's content view on top of it. openMenu and closeMenu set mOpened, the menu's
 * visibility and the content's horizontal offset, then notify the listener. dispatchTouchEvent
 * turns swipes and taps into those calls before any child sees the touch.
 */
package com.galrovia.main.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu: takes the activity's content into itself and keeps the menu items under it. Opening
 * the menu slides the content to the right and shows the items; a swipe to the right opens it, a
 * swipe to the left or a tap on the slid content closes it. A swipe that starts on an ignored view
 * is left to that view.
 */
public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final ScrollView mMenu;
	private final LinearLayout mItems;
	private View mContent;
	private boolean mOpened, mShadowVisible, mDownIgnored;
	private float mDownX;
	private OnMenuListener mListener;
	/**
	 * Checked at each touch-down: a down inside any one of these that is currently shown disables
	 * the swipe for that gesture.
	 */
	private final List<View> mIgnoredViews = new ArrayList<View>();

	public ResideMenu(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(40, 40, 40));
		mMenu = new ScrollView(context);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		mMenu.addView(mItems);
		mMenu.setVisibility(View.GONE);
		// Added first, so the content added later is drawn above it in the frame.
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		// The content must leave the decor before it is added here, because a view can have only
		// one parent. This layout then takes its place at index 0.
		decor.removeViewAt(0);
		addView(mContent);
		decor.addView(this, 0);
	}

	public void addMenuItem(ResideMenuItemBase item) {
		mItems.addView(item);
	}

	public void setMenuListener(OnMenuListener listener) {
		mListener = listener;
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void openMenu(int direction) {
		mOpened = true;
		// The menu width and the content offset are both 60% of this layout's width. At 1080 px,
		// the menu is 648 px wide and the content slides 648 px to the right, uncovering it.
		mMenu.getLayoutParams().width = (int) (getWidth() * 0.6f);
		mMenu.setVisibility(View.VISIBLE);
		mContent.setTranslationX(getWidth() * 0.6f);
		// With the shadow on, elevation is 16 dp, for example 48 px at density 3.
		mContent.setElevation(mShadowVisible ? 16 * getResources().getDisplayMetrics().density : 0);
		if (mListener != null)
			mListener.openMenu();
	}

	public void closeMenu() {
		mOpened = false;
		mMenu.setVisibility(View.GONE);
		mContent.setTranslationX(0);
		if (mListener != null)
			mListener.closeMenu();
	}

	public void addIgnoredView(View v) {
		mIgnoredViews.add(v);
	}

	public void clearIgnoredViewList() {
		mIgnoredViews.clear();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownIgnored = false;
			Rect r = new Rect();
			for (View v : mIgnoredViews)
				mDownIgnored |= v.isShown() && v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY());
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDownIgnored && Math.abs(dx) > getWidth() / 4) {
			// Reached only for an up that did not begin on an ignored view and whose dx from the
			// down exceeds a quarter of the width (integer division, so 270 px at 1080 px). A
			// rightward swipe opens a closed menu; a leftward swipe closes an open one.
			if (dx > 0 && !mOpened)
				openMenu(DIRECTION_LEFT);
			else if (dx < 0 && mOpened)
				closeMenu();
		}
		// While the menu is open, touches on the slid content (x at or past its offset) are
		// consumed so the content gets none. An up that moved less than the threshold counts as a
		// tap and closes the menu.
		if (mOpened && ev.getX() >= mContent.getTranslationX()) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) < getWidth() / 4)
				closeMenu();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
