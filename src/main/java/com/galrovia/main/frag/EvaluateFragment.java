/*
 * A screen for writing a short remark about a place in a smile or cry variant, with a live
 * remaining-character counter, which then posts the remark. The flag and ids given to getItem
 * travel through the fragment arguments into fields in onCreate, and initView binds the views and
 * shows the chosen place from the shared DetailBean.Body instance. The right title-bar button
 * validates the length and calls upLoadData, which covers the screen with an overlay until the
 * response arrives. On success the host activity finishes with result 100, and the left button
 * removes the fragment and restores the activity's other panels.
 */
package com.galrovia.main.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.DetailBean;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;

public class EvaluateFragment extends BaseFragment implements
		View.OnClickListener {

	private boolean isSmile;
	private View mParentView;
	private TextView mBarTitle;
	private TextView mLoction;
	private TextView mCountStr;
	private EditText mEditContent;
	private ImageView mIcon;
	private ImageView mOverlay;
	private TextView mRightTx;
	private InputMethodManager inputMethodManager;
	private int mPoiId;
	private int mSectionId;
	private String mContent;
	private DetailBean.Body mDetailBodyBean;

	/**
	 * The limit is checked only when sending, so the text can grow past it; with 65 characters the
	 * counter reads -5 and sending is refused.
	 */
	protected static final int MAX_LENGTH = 60;

	/**
	 * The bundle keys must match the ones read back in onCreate.
	 */
	public static Fragment getItem(boolean isSmile, int sectionId, int poiId) {
		Fragment evaluate = new EvaluateFragment();
		Bundle args = new Bundle();
		args.putBoolean("isSmile", isSmile);
		args.putInt("section_id", sectionId);
		args.putInt("poi_id", poiId);
		evaluate.setArguments(args);
		return evaluate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments set as getItem sets them; a missing flag counts as smile, and missing
		// ids become 0.
		isSmile = getArguments().getBoolean("isSmile", true);
		mSectionId = getArguments().getInt("section_id", 0);
		mPoiId = getArguments().getInt("poi_id", 0);
		// Fetched here because initView, reached from onCreateView after onCreate, already uses it
		// to open the keyboard.
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mDetailBodyBean = DetailBean.Body.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.evaluate_frag, container, false);
		View mRight = mParentView
				.findViewById(R.id.title_bar_right_menu);
		mRight.setOnClickListener(this);

		View mLeft = mParentView
				.findViewById(R.id.title_bar_left_menu);
		mLeft.setOnClickListener(this);

		initView();
		return mParentView;
	}

	private void initView() {
		mBarTitle = (TextView) mParentView
				.findViewById(R.id.tv_evaluate_bar_title);
		mOverlay = (ImageView) mParentView.findViewById(R.id.cantainer);
		mRightTx = (TextView) mParentView
				.findViewById(R.id.title_bar_right_menu);
		mLoction = (TextView) mParentView.findViewById(R.id.tv_evaluate_loc);
		mCountStr = (TextView) mParentView.findViewById(R.id.tv_count);
		mEditContent = (EditText) mParentView
				.findViewById(R.id.et_evaluate_content);
		mEditContent.requestFocus();
		// Toggling shows the keyboard when it is hidden, so the field is ready for typing as soon
		// as the screen opens.
		inputMethodManager.toggleSoftInput(0, 2);
		mEditContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the EditText's own handling.
				return false;
			}
		});
		mIcon = (ImageView) mParentView.findViewById(R.id.iv_evaluate_icon);
		mCountStr.setText(getString(R.string.profile_introduce_editcount)
				+ MAX_LENGTH
				+ getString(R.string.profile_introduce_editunit));

		mEditContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count is recomputed from the whole current text on every change; 12
				// characters give 60 - 12 = 48.
				String content = mEditContent.getText().toString();
				mCountStr.setText(getString(R.string.profile_introduce_editcount)
						+ (MAX_LENGTH - content.length())
						+ getString(R.string.profile_introduce_editunit));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Only the cry variant changes the title and icon; the smile variant keeps the layout's
		// defaults.
		if (!isSmile) {
			mBarTitle.setText(R.string.evaluate_bar_title_cry);
			mIcon.setBackgroundResource(R.drawable.goto_cry);
		}

		// The place name is shown only when the shared list has entries, using the index that
		// getChoosePoi reports.
		if (mDetailBodyBean.pPoiList.size() != 0) {
			mLoction.setText(mDetailBodyBean.pPoiList.get(
					mDetailBodyBean.getChoosePoi()).pName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_right_menu:
			// Sends only when the text is at most MAX_LENGTH; above 60 characters the
			// over-count toast is shown instead and nothing is sent.
			if (mEditContent.getText().length() <= MAX_LENGTH) {
				upLoadData();
			} else {
				CmNotification.showMyToast(R.drawable.count_over_toast);
			}
			break;
		case R.id.title_bar_left_menu:
			// Going back removes this fragment and re-shows the choice panel and cancel control,
			// hiding the container that held it.
			getActivity().getSupportFragmentManager().beginTransaction()
					.remove(EvaluateFragment.this).commit();
			getActivity().findViewById(R.id.fl_chose_evaluate).setVisibility(
					View.VISIBLE);
			getActivity().findViewById(R.id.fl_container).setVisibility(
					View.GONE);
			getActivity().findViewById(R.id.ll_cancel).setVisibility(
					View.VISIBLE);
			hideSoftInput();
			break;
		default:
			break;
		}
	}

	private void sendOk() {
		// Result code 100 tells the calling activity the remark was posted.
		getActivity().setResult(100);
		getActivity().finish();
	}

	public void hideSoftInput() {
		inputMethodManager.hideSoftInputFromWindow(
				mEditContent.getWindowToken(), 0);
	}

	public void upLoadData() {
		// The "sending" label and the overlay stay until hideOverlay runs in either callback,
		// blocking further taps while the request is in flight.
		mRightTx.setText(R.string.sending);
		mOverlay.setVisibility(View.VISIBLE);
		String url = "https://apiv25.service.example/v2/remark/add";
		GsonRequest<NoRetBean> evaluateRequest = new GsonRequest<NoRetBean>(url,
				API.getParamsV25(getAddParams()), NoRetBean.class,
				new Response.Listener<NoRetBean>() {

					@Override
					public void onResponse(NoRetBean signupResultBean) {
						hideOverlay();
						if (signupResultBean.isSuccess()) {
							sendOk();
						} else if (signupResultBean.code == 2000035) {
							CmNotification
									.showMyToast(R.drawable.jinyan_tip);
						} else {
							CmNotification.showMyToast(R.drawable.send_fail);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideOverlay();
						CmNotification.showMyToast(R.drawable.send_fail);
					}
				});
		query(evaluateRequest);
	}

	/**
	 * Undoes the two changes upLoadData makes before sending, so a failed post leaves the screen
	 * ready for another try.
	 */
	protected void hideOverlay() {
		mOverlay.setVisibility(View.GONE);
		mRightTx.setText(R.string.frag_profile_submit);
	}

	private String getAddParams() {
		// The text is read at the moment of sending, after the length check in onClick.
		mContent = mEditContent.getText().toString();
		Params.RemarkAddParam param = new Params.RemarkAddParam();
		param.access_token = App.getConfig().getUserToken();

		param.section_id = mSectionId;
		param.poi_id = mPoiId;
		param.content = mContent;
		// The remark type is 1 for the smile variant and 2 for the cry variant.
		param.remark_type = isSmile ? 1 : 2;
		return new Gson().toJson(param);
	}
}
