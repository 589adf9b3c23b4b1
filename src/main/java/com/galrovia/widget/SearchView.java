/*
 * Wraps an inflated layout that holds an EditText and a clear icon, and reports typing and
 * Enter-key searches to one OnSearchListener. Text changes go through a TextWatcher that refreshes
 * the icon and forwards non-empty text. Enter forwards the text as a search and sets
 * suppressSearch, so the next click on the field does not send it again. The constructor's order
 * matters: initView must find both child views before updateClearIcon and bindListeners use them.
 */
package com.galrovia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SearchView extends LinearLayout implements View.OnClickListener,
		View.OnKeyListener {
	private EditText searchText;
	private TextView clearIcon;
	private Context context;
	private String currentText = "";
	private OnSearchListener searchListener;
	/**
	 * Set after an Enter search and cleared by the next click on the field or on the clear icon.
	 */
	private boolean suppressSearch = false;

	public interface OnSearchListener {
		public void onTextChanged2(String text);

		public void onSearch(String text);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		updateClearIcon();
		bindListeners();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.searchtext:
			// A click on the field sends its current text again as a change, unless the click
			// follows an Enter search.
			if (!suppressSearch) {
				updateClearIcon();
				if (searchListener != null) {
					currentText = searchText.getText().toString();
					if (currentText != null)
						searchListener.onTextChanged2(searchText.getText().toString());
				}
			}
			suppressSearch = false;
			break;
		case R.id.clearicon:
			// Emptying the text fires the TextWatcher, whose onTextChanged returns early on empty
			// text, so the listener is not told about the clear.
			searchText.setText("");
			updateClearIcon();
			suppressSearch = false;
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// Enter on an empty field does nothing. Returning false in every case lets the
				// EditText still handle the key.
				if (searchText.getText().toString().equals(""))
					return false;
				currentText = searchText.getText().toString();
				if (searchListener != null)
					searchListener.onSearch(currentText);
				suppressSearch = true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void setOnSearchListener(OnSearchListener searchListener) {
		this.searchListener = searchListener;
	}

	private void initView() {
		// Clears any existing children first so the inflated container becomes the only child.
		removeAllViews();
		RelativeLayout container = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.searchview_layout, null);
		searchText = (EditText) container.findViewById(R.id.searchtext);
		searchText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Toggles the soft keyboard whenever the field gains focus.
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		clearIcon = (TextView) container.findViewById(R.id.clearicon);
		addView(container);
	}

	private void bindListeners() {
		searchText.addTextChangedListener(getTextWatcher());
		searchText.setOnClickListener(this);
		searchText.setOnKeyListener(this);
		clearIcon.setOnClickListener(this);
	}

	public void setText(String text) {
		searchText.setText(text);
		// Moves the cursor to the current selection end, then gives the field focus, which also
		// toggles the keyboard through the focus listener.
		searchText.setSelection(searchText.getSelectionEnd());
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();
	}

	public String getText() {
		return searchText.getText().toString();
	}

	private TextWatcher getTextWatcher() {
		return new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (searchListener != null) {
					currentText = searchText.getText().toString();
					// Changes that leave the field empty are not forwarded.
					if (currentText == null || currentText.equals(""))
						return;
					searchListener.onTextChanged2(searchText.getText()
							.toString());
				}
			}
		};
	}

	private void updateClearIcon() {
		// INVISIBLE rather than GONE keeps the icon's space in the layout while the field is
		// empty.
		if (searchText.getText().toString().equals("")) {
			clearIcon.setBackgroundResource(0);
			clearIcon.setVisibility(android.widget.TextView.INVISIBLE);
		} else {
			clearIcon.setBackgroundResource(R.drawable.icon_close);
			clearIcon.setVisibility(android.widget.TextView.VISIBLE);
		}
	}

	public void hideKeyboard() {
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	public void sethint(String str) {
		searchText.setHint(str);

	}
}
