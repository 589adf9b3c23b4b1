/*
 * A tab button that lays out an icon above a centred label and switches both, plus the background,
 * between a normal look and a selected look. A click always selects the tab and then calls
 * onSelected, while setNormal restores the normal look and calls onDeselected. The pressed image
 * and the colour setters only store their values, which the next setNormal or setSelected applies.
 * The normal image shows at once.
 */
package com.galrovia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UDTabButton extends LinearLayout {
	private TextView textView;

	private ImageView iconView;
	private OnSwitchListener switchListener;
	private int normalImageId;
	private int pressedImageId;
	/**
	 * The default normal and pressed colours are equal, so unless the setters are used, only the
	 * image changes between states.
	 */
	private int normalTextColor = Color.parseColor("#666666");
	private int pressedTextColor = Color.parseColor("#666666");
	private int normalBackgroundColor = Color.parseColor("#ffffff");
	private int pressedBackgroundColor = Color.parseColor("#ffffff");
	private Context context;
	private TabState state;

	public UDTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		state = TabState.Normal;
		this.setOnClickListener(new ClickHandler());
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);

		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);

		iconView = new ImageView(context);

		// The icon is added before the text so it sits above it in the vertical layout. addView
		// gives both views the LinearLayout.LayoutParams that setMargin and setImageWidthandHeight
		// cast to.
		this.addView(iconView);
		this.addView(textView);
	}

	public void setMargin(int margin) {

		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) textView
				.getLayoutParams();
		layoutparams.topMargin = margin;
		textView.setLayoutParams(layoutparams);
	}

	public void setImageWidthandHeight(int width, int heigth) {

		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) iconView
				.getLayoutParams();
		layoutparams.width = width;
		layoutparams.height = heigth;
		iconView.setLayoutParams(layoutparams);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setNormalTextColor(int normalColor) {
		this.normalTextColor = normalColor;
	}

	public void setPressedTextColor(int pressedColor) {
		this.pressedTextColor = pressedColor;
	}

	public void setNormalImageId(int normalImageId) {
		this.normalImageId = normalImageId;
		iconView.setImageResource(this.normalImageId);
	}

	public void setPressedImageId(int pressedImageId) {
		this.pressedImageId = pressedImageId;
	}

	public void setText(String text) {
		// A null label leaves the text empty and centres the icon in its row instead.
		if (text == null) {
			LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) iconView
					.getLayoutParams();
			layoutparams.gravity = Gravity.CENTER;
			iconView.setLayoutParams(layoutparams);
		} else {
			textView.setText(text);
			textView.setTextColor(this.normalTextColor);
		}
	}

	public TextView getTextView() {
		return textView;
	}

	public void setNormal() {
		textView.setTextColor(this.normalTextColor);
		iconView.setImageResource(this.normalImageId);
		this.setBackgroundColor(this.normalBackgroundColor);
		state = TabState.Normal;
		if (switchListener != null)
			switchListener.onDeselected();
	}

	/**
	 * A no-argument overload, separate from View.setSelected(boolean). Unlike setNormal it does
	 * not notify the listener; the click handler does that.
	 */
	public void setSelected() {
		textView.setTextColor(this.pressedTextColor);
		iconView.setImageResource(this.pressedImageId);
		this.setBackgroundColor(this.pressedBackgroundColor);
		state = TabState.Pressed;
	}

	public class ClickHandler implements OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			// Both TabState values pass this test, so each click, even on a tab that is already
			// selected, selects it again and calls onSelected.
			if (state == TabState.Normal || state == TabState.Pressed) {
				setSelected();
				if (switchListener != null)
					switchListener.onSelected();
			}
		}
	}

	public enum TabState {
		Normal, Pressed
	}

	public interface OnSwitchListener {
		public void onSelected();

		public void onDeselected();
	}
}
