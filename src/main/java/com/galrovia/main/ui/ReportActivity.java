/*
 * Collects a report against one item and submits it. The item id and report type come from the
 * launching Intent, the reason code from the radio group, and optional extra text from a field
 * capped at mWords characters. The right bar button serializes these with Gson and sends them
 * through query(). The screen closes only when the response succeeds with status 0. Touches on the
 * outer layout or the radio group, and the bar buttons, hide the soft keyboard, while a global
 * layout listener moves focus and the cursor to the text field whenever the keyboard appears to be
 * open.
 */
package com.galrovia.main.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.ReportResultBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;

public class ReportActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Codes sent as report_type; REPORT_TYPE_ARTICLE is also the fallback when the Intent carries
	 * no "reportType".
	 */
	public static final int REPORT_TYPE_ARTICLE = 1;
	public static final int REPORT_TYPE_COMMENT = 3;
	public static final int REPORT_TYPE_REMARK = 2;

	private EditText mReportSupplementContent; // 补充投诉内容
	private TextView mReportSurplusWords; // 剩余字数
	private TextView mTvConfigHidden;
	private RadioGroup mReportContent; // 按钮组

	private RelativeLayout mRlReportOutside;
	private int mReportType;
	private int mReportId;
	/** 投诉原因类型，1：涉及違法，2：涉及政治，3：虚假广告，4：信息不正确或过期 */
	private int mReportReasonType = 1;
	/** 投诉内容的最大字数 */
	private int mWords = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		if (getIntent() != null) {
			// Falls back to id 0 when the extra is absent.
			mReportId = getIntent().getExtras().getInt("reportId", 0);
			mReportType = getIntent().getExtras().getInt(
					"reportType",
					REPORT_TYPE_ARTICLE);
		}
		// initView also finds the views and calls initData, so the text watcher is only attached
		// after every field is bound.
		initView();
	}

	private void initData() {
		String surplusWords = getResources().getString(R.string.input_text_num,
				mWords);
		mReportSurplusWords.setText(surplusWords);
		mReportSupplementContent.addTextChangedListener(new ReportTextWatcher());
	}

	private void initView() {
		mReportSupplementContent = (EditText) findViewById(R.id.et_report_supplement_content);
		mReportSurplusWords = (TextView) findViewById(R.id.tv_report_surplus_words);
		mTvConfigHidden = (TextView) findViewById(R.id.tv_config_hidden);
		mReportContent = (RadioGroup) findViewById(R.id.rg_report_content);
		mReportContent.setOnCheckedChangeListener(this);
		mReportContent.setOnClickListener(this);
		mReportContent.setFocusableInTouchMode(true);
		findViewById(R.id.rl_left_bar).setOnClickListener(this);
		findViewById(R.id.rl_right_bar).setOnClickListener(this);
		// Gives initial focus to this hidden view so the text field does not start focused.
		mTvConfigHidden.requestFocus();

		mRlReportOutside = (RelativeLayout) findViewById(R.id.rl_report_outside);
		mRlReportOutside.setOnClickListener(this);
		mRlReportOutside.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				// Returning false leaves the touch unconsumed, so click handling on the same view
				// still runs.
				return false;
			}
		});

		mReportContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				return false;
			}
		});

		// 键盘显示监听
		mRlReportOutside
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();
								mRlReportOutside.getWindowVisibleDisplayFrame(r);
								int screenHeight = mRlReportOutside
										.getRootView().getHeight();
								int heightDifference = screenHeight
										- (r.bottom - r.top);
								// The difference is the root height minus the visible frame
								// height, for example 1920 - 1000 = 920 when the keyboard covers
								// part of the window, which is over 100 and counts as keyboard
								// shown; a small gap such as a status bar stays under it.
								if (heightDifference > 100) {
									mReportSupplementContent
											.setCursorVisible(true);
									mReportSupplementContent.requestFocus();
								} else {
									mReportSupplementContent.clearFocus();
									mReportSupplementContent
											.setCursorVisible(false);
								}
							}
						});

		findViewById(R.id.rb_report_legal).setOnClickListener(this);
		findViewById(R.id.rb_report_politically).setOnClickListener(this);
		findViewById(R.id.rb_report_ad_false).setOnClickListener(this);
		findViewById(R.id.rb_report_inaccurate_outdated).setOnClickListener(
				this);
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.rl_left_bar:
				checkFinish();
				break;

			case R.id.rl_right_bar:
				report();
				break;
			case R.id.rb_report_legal:
				hideSoftInput();
				break;
			case R.id.rb_report_politically:
				hideSoftInput();
				break;
			case R.id.rb_report_ad_false:
				hideSoftInput();
				break;
			case R.id.rb_report_inaccurate_outdated:
				hideSoftInput();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the remaining-characters label on each edit and trims any input beyond mWords.
	 */
	private class ReportTextWatcher implements TextWatcher {

		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The label shows mWords minus the length, for example 200 - 195 = 5. Trimming edits
			// the text again, which re-enters this watcher and rewrites the label for the shorter
			// text.
			int number = mWords - s.length();
			CharSequence charSequence = getResources().getString(
					R.string.input_text_num, number);
			mReportSurplusWords.setText(charSequence);
			selectionStart = mReportSupplementContent.getSelectionStart();
			selectionEnd = mReportSupplementContent.getSelectionEnd();
			if (temp.length() > mWords) {
				// With a collapsed cursor this removes the single character just before it, which
				// is the one that pushed the length past mWords.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				// setText moves the cursor, so the position saved before the trim is applied again
				// afterwards.
				mReportSupplementContent.setText(s);
				mReportSupplementContent.setSelection(tempSelection);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		if (checkId == R.id.rb_report_legal) {
			mReportReasonType = 1;
		} else if (checkId == R.id.rb_report_politically) {
			mReportReasonType = 2;
		} else if (checkId == R.id.rb_report_ad_false) {
			mReportReasonType = 3;
		} else if (checkId == R.id.rb_report_inaccurate_outdated) {
			mReportReasonType = 4;
		}
		hideSoftInput();
	}

	private void report() {
		// The JSON from getReportAddParams is wrapped by API.getParamsV25, and query() dispatches
		// the request.
		GsonRequest<ReportResultBean> request = new GsonRequest<ReportResultBean>(
				"https://apiv25.service.example/v2/report/report", API.getParamsV25(getReportAddParams()),
				ReportResultBean.class, new Response.Listener<ReportResultBean>() {

					@Override
					public void onResponse(ReportResultBean response) {
						if (response != null && response.isSuccess()) {
							// Any other status leaves the screen open with no message.
							if (response.body.status == 0) {
								CmNotification
										.showMyToast(R.drawable.report_ok);
								checkFinish();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, and the screen stays open.
						error.printStackTrace();
					}
				});
		query(request);
	}

	/**
	 * Reads the user token and city from App, plus this screen's id, type, text and reason, at the
	 * moment of sending.
	 */
	private String getReportAddParams() {
		Params.ReportParam param = new Params.ReportParam();
		param.access_token = App.getConfig().getUserToken();
		param.city_id = App.getCurCityId();
		param.report_id = mReportId;
		param.report_content = mReportSupplementContent.getText().toString();
		param.report_reason_type = mReportReasonType;
		param.report_type = mReportType;
		return new Gson().toJson(param);
	}

	private void checkFinish() {
		hideSoftInput();
		finish();
	}

	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mReportSupplementContent.getWindowToken(), 0);
	}
}
