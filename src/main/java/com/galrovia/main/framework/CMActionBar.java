/*
 * Custom title bar view that inflates a fixed layout into itself, finds its title, left, right and
 * second-right views, and fills them from XML attributes when it is built. Setters then change
 * text, icons, visibility and click handlers. Each click target is tagged with one of the ACTION_*
 * constants, so one shared listener can read getTag to tell which target was pressed.
 */
package com.galrovia.main.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;

/**
 * action bar class
 * 
 */
public class CMActionBar extends RelativeLayout {
	/**
	 * Tag values that the click-listener setters below put on their targets.
	 */
	public static final int ACTION_LEFT_BUTTON = 0;
	public static final int ACTION_RIGHT_BUTTON = 1;
	public static final int ACTION_RIGHT_BUTTON2 = 2;

	private LayoutInflater mInflater;
	private View mMainView;
	private RelativeLayout mBg;
	private TextView mTitleView;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private RelativeLayout mLeftLL;
	private RelativeLayout mRightLL;

	private TextView mRightBtn2;

	public CMActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the XML root's layout params are not applied; the result is
		// then added as this layout's only child.
		mMainView = mInflater.inflate(R.layout.cm_actionbar, null);

		addView(mMainView);

		mBg = (RelativeLayout) mMainView.findViewById(R.id.layout_top);
		mTitleView = (TextView) mMainView.findViewById(R.id.tv_middle_title);
		mLeftBtn = (TextView) mMainView.findViewById(R.id.tv_left_icon);
		mRightBtn = (TextView) mMainView.findViewById(R.id.tv_right_icon);

		mLeftLL = (RelativeLayout) mMainView
				.findViewById(R.id.title_bar_left_menu);
		mRightLL = (RelativeLayout) mMainView
				.findViewById(R.id.title_bar_right_menu);
		mRightBtn2 = (TextView) mMainView.findViewById(R.id.tv_right_btn2);

		// Indices 0 to 3 must match the order of the ActionBarAttr entries, and -1 is the sentinel
		// for an icon attribute that was not given.
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.ActionBarAttr);

		// attribute indices: title text, left icon, right icon, second right icon
		String titleText = tArray.getString(0);

		int leftIcon = tArray.getResourceId(1, -1);
		int rightIcon = tArray.getResourceId(2, -1);
		int rightIcon2 = tArray.getResourceId(3, -1);
		// Must be released after reading; every value needed afterwards has already been pulled
		// into locals.
		tArray.recycle();

		// Only attributes that were set are applied, so the rest keep the layout's defaults; for
		// example, a bar declared with only a title leaves both icon views as the layout defines
		// them.
		if (titleText != null) {
			setTitle(titleText);
		}
		if (leftIcon != -1) {
			setLeftIcon(leftIcon);
		}
		if (rightIcon != -1) {
			setRightIcon(rightIcon);
		}
		if (rightIcon2 != -1) {
			setRightIcon2(rightIcon2);
		}
	}

	/**
	 * Turns the second right view into a text button: a background of 0 removes any icon, so only
	 * the string resource shows.
	 */
	public void setRight2Text(int text) {
		if (mRightBtn2 != null) {
			mRightBtn2.setBackgroundResource(0);
			mRightBtn2.setText(text);
			mRightBtn2.setVisibility(View.VISIBLE);
		}
	}

	public void setRightIcon(int rightIcon) {
		if (mRightBtn != null) {
			mRightBtn.setBackgroundResource(rightIcon);
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike the other icon setters this does not change visibility, so the icon appears only if
	 * the view is already visible or setRight2Text made it so.
	 */
	public void setRightIcon2(int rightIcon) {
		if (mRightBtn2 != null) {
			mRightBtn2.setBackgroundResource(rightIcon);
		}
	}

	public void setLeftIcon(int leftIcon) {
		if (mLeftBtn != null) {
			mLeftBtn.setBackgroundResource(leftIcon);
			mLeftBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
			mTitleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The listener goes on the surrounding left area rather than the icon view, so a tap anywhere
	 * in that area counts; a null listener is ignored and leaves any earlier one in place.
	 */
	public void setLeftClickListener(OnClickListener listener) {
		if (mLeftLL != null && listener != null) {
			mLeftLL.setOnClickListener(listener);
			mLeftLL.setTag(ACTION_LEFT_BUTTON);
		}
	}

	public void setRightClickListener(OnClickListener listener) {
		if (mRightLL != null && listener != null) {
			mRightLL.setOnClickListener(listener);
			mRightLL.setTag(ACTION_RIGHT_BUTTON);
		}
	}

	/**
	 * Unlike the left and right setters, this attaches the listener to the second right view
	 * itself rather than to a container.
	 */
	public void setRight2ClickListener(OnClickListener listener) {
		if (mRightBtn2 != null && listener != null) {
			mRightBtn2.setOnClickListener(listener);
			mRightBtn2.setTag(ACTION_RIGHT_BUTTON2);
		}
	}

	/**
	 * Takes a View visibility constant such as View.GONE and affects only the first right icon
	 * view, not its clickable container.
	 */
	public void setRightClickVisible(int visible) {
		mRightBtn.setVisibility(visible);
	}

	public void setBgColor(int color) {
		mBg.setBackgroundColor(color);
	}

	public TextView getTitle() {
		return mTitleView;
	}

	public TextView getRightIcon2() {
		return mRightBtn2;
	}

}
