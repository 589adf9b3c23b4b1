/*
 * Holds the delivery-address form for an order: receiver name, an area picked with two wheels, and
 * a detail address. onCreate resolves the current city from the launching intent, binds views,
 * registers listeners, and then fills the wheels from Helper.cityInfo(), where each city has one
 * row of district names. Tapping the address field toggles the wheel panel, and confirming the
 * panel writes "city district" into that field. The title bar's right menu checks that all three
 * fields are filled, then returns them to the caller with result code 1 and closes.
 */
package com.galrovia.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.galrovia.main.wheel.widget.ArrayWheelAdapter;
import com.galrovia.main.wheel.widget.OnWheelChangedListener;
import com.galrovia.main.wheel.widget.WheelView;

public class OrderDispatchActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	private ScrollView mSv;
	private TextView mGoodsRange;
	private TextView mMiddleName;
	private RelativeLayout mRightMenu;
	private EditText mReceiverName, mAddress, mDetailAddress;
	/**
	 * Two-level table: each row is the district list of one city, and mSelectIndex picks the row.
	 */
	private String[][] mData = Helper.cityInfo();

	private WheelView mProviceView;
	private WheelView mCityView;
	private LinearLayout mCreateRecommendLocation;
	private RelativeLayout mRlWheelTop;
	private TextView mZoneSelectCancel;
	private TextView mZoneSelect;

	/**
	 * City name resolved from the intent's city_id and shown as the only real item on the first
	 * wheel.
	 */
	private String mSelectCity;
	/**
	 * District currently centred on the second wheel; it is joined with mSelectCity when the panel
	 * is confirmed.
	 */
	private String mCurrentCityName;
	/**
	 * Row of mData in use; it keeps the int default 0 when no known city name matches in
	 * updateProvinces.
	 */
	private int mSelectIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_dispatch_info);
		Intent intent = getIntent();
		String flag = intent.getStringExtra("flag");
		int city_id = intent.getIntExtra("city_id", 11);
		// mSelectCity must be set before initData, because updateProvinces reads it to choose the
		// district row.
		mSelectCity = CityManager.reflectC2N(city_id);

		// Views must be bound before listeners are added and before initData gives the wheels
		// their adapters.
		initView();
		setListener();
		initData();

		// Missing keys yield null, and setText(null) leaves the field empty, so a partial bundle
		// is harmless.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mReceiverName.setText(bundle.getCharSequence("name"));
			mAddress.setText(bundle.getCharSequence("address"));
			mDetailAddress.setText(bundle.getCharSequence("detailAddress"));
		}

		// Any mode other than "Confirm" shows the fields read-only
		if (flag != null && !"Confirm".equals(flag)) {
			// This runs after initView, so it overrides the editable fields, the address click
			// listener and the visible right menu set up there.
			mReceiverName.setKeyListener(null);
			mAddress.setKeyListener(null);
			mAddress.setOnClickListener(null);
			mDetailAddress.setKeyListener(null);
			mRightMenu.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// updateCitys later resets the item to 1 on the new adapter.
		mCityView.setCurrentItem(1);
		mProviceView.setVisibleItems(4);
		mCityView.setVisibleItems(4);
		updateProvinces();
		updateCitys();
	}

	private void setListener() {
		mAddress.setOnClickListener(this);
		mCityView.addChangingListener(this);
	}

	private void initView() {
		mSv = (ScrollView) findViewById(R.id.sv_order_content);
		mAddress = (EditText) findViewById(R.id.et_order_dispatch_address);
		mReceiverName = (EditText) findViewById(R.id.et_goods_receiver_name);
		mDetailAddress = (EditText) findViewById(R.id.et_goods_detail_address);
		mGoodsRange = (TextView) findViewById(R.id.tv_goods_range);
		mMiddleName = (TextView) findViewById(R.id.tv_middle_name);
		mMiddleName.setText(getResources().getString(R.string.order_dispatch));
		mRightMenu = (RelativeLayout) findViewById(R.id.title_bar_right_menu);
		mRightMenu.setVisibility(View.VISIBLE);

		mProviceView = (WheelView) findViewById(R.id.id_city);
		mCityView = (WheelView) findViewById(R.id.id_district);
		mCreateRecommendLocation = (LinearLayout) findViewById(R.id.ll_create_recommend_location);
		mRlWheelTop = (RelativeLayout) findViewById(R.id.rl_wheel_top);
		mZoneSelectCancel = (TextView) findViewById(R.id.tv_create_location_cancel);
		mZoneSelectCancel.setTextColor(getResources().getColor(R.color.find_item));
		mZoneSelect = (TextView) findViewById(R.id.tv_create_location_selectzone);
		mZoneSelect.setTextColor(getResources().getColor(R.color.find_item));
		// The wheel header gets 18dp left and right margins and 11dp top and bottom margins.
		final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int top = SizeFactory.dp2px(11f);
		int left = SizeFactory.dp2px(18f);
		layoutParam.setMargins(left, top, left, top);
		mRlWheelTop.setLayoutParams(layoutParam);
		mProviceView.initData(this, false);
		mCityView.initData(this, true);

		findViewById(R.id.tv_create_location_cancel).setOnClickListener(this);
		findViewById(R.id.tv_create_location_confirm).setOnClickListener(this);
		findViewById(R.id.changeCity).setOnClickListener(this);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.tv_create_location_cancel).setOnClickListener(this);
		findViewById(R.id.tv_create_location_confirm).setOnClickListener(this);
		mRightMenu.setOnClickListener(this);
		mAddress.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (null == view) {
			return;
		}
		// Each case is keyed on the view id, so the panel buttons, the title bar menus and the
		// address field all share this one listener.
		switch (view.getId()) {
		case R.id.title_bar_left_menu:
			finish();
			break;
		case R.id.title_bar_right_menu:
			accomplish();
			break;
		case R.id.tv_create_location_confirm:
			mCreateRecommendLocation.setVisibility(View.GONE);
			// For example, with mSelectCity "A" and mCurrentCityName "B", the field becomes "A B".
			String loc = mSelectCity + " " + mCurrentCityName;
			mAddress.setText(loc);
			break;
		case R.id.tv_create_location_cancel:
			mCreateRecommendLocation.setVisibility(View.GONE);
			break;
		case R.id.et_order_dispatch_address:
			closeInputMethod();
			// Focus moves to the range label so the address EditText loses focus and does not
			// bring the keyboard back.
			mGoodsRange.setFocusable(true);
			mGoodsRange.setFocusableInTouchMode(true);
			mGoodsRange.requestFocus();
			int statusLoc = mCreateRecommendLocation.getVisibility();
			// This toggles the panel; any other visibility state, such as INVISIBLE, is left
			// unchanged.
			if (statusLoc == View.VISIBLE) {
				mCreateRecommendLocation.setVisibility(View.GONE);
			} else if (statusLoc == View.GONE) {
				mCreateRecommendLocation.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProviceView) {
			updateCitys();
		} else if (wheel == mCityView) {
			// A district is looked up in the current row by the wheel's new index.
			String[] city = mData[mSelectIndex];
			mCurrentCityName = city[newValue];
		}
	}

	private void updateCitys() {
		String[] areas = mData[mSelectIndex];
		ArrayWheelAdapter<String> citysAdapter = new ArrayWheelAdapter<String>(this, areas);
		// Left padding of 37dp for the district items; the city wheel uses 95dp.
		int paddingLeft = SizeFactory.dp2px(37f);
		citysAdapter.initPadding(paddingLeft, 0);
		mCityView.setViewAdapter(citysAdapter);
		// Index 1 is preselected and read directly, so every row of mData needs at least two
		// entries.
		mCityView.setCurrentItem(1);
		mCurrentCityName = areas[1];
	}

	private void updateProvinces() {
		// Five fixed city names map to rows 0 to 4 of mData by substring match, in this order, so
		// the first name found wins.
		if (mSelectCity.contains("北京")) {
			mSelectIndex = 0;
		} else if (mSelectCity.contains("上海")) {
			mSelectIndex = 1;
		} else if (mSelectCity.contains("广州")) {
			mSelectIndex = 2;
		} else if (mSelectCity.contains("深圳")) {
			mSelectIndex = 3;
		} else if (mSelectCity.contains("香港")) {
			mSelectIndex = 4;
		}
		// Empty strings pad the list, so the real city sits at index 1 and is centred once item 1
		// is selected.
		ArrayWheelAdapter<String> privinceAdapter = new ArrayWheelAdapter<String>(this, new String[] { "", mSelectCity, "", "" });
		int paddingLeft = SizeFactory.dp2px(95f);
		privinceAdapter.initPadding(paddingLeft, 0);
		mProviceView.setViewAdapter(privinceAdapter);
		mProviceView.setCurrentItem(1);
		// This refreshes the district wheel for the row just chosen.
		updateCitys();
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown explicitly.
		imm.hideSoftInputFromWindow(mAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void accomplish() {
		Intent intent = new Intent();
		// Concatenating with "" turns the Editable into a String, so an empty field compares equal
		// to "".
		String name = "" + mReceiverName.getText();
		String address = "" + mAddress.getText();
		String detailAddress = "" + mDetailAddress.getText();
		boolean nameFlag = true;
		boolean addressFlag = true;
		boolean detailAddressFlag = true;
		if ("".equals(name)) {
			nameFlag = false;
		}
		if ("".equals(address)) {
			addressFlag = false;
		}
		if ("".equals(detailAddress)) {
			detailAddressFlag = false;
		}

		// Each empty field gets a red hint and each filled one the normal colour, so one tap marks
		// every missing field at once.
		if (nameFlag) {
			mReceiverName.setHintTextColor(getResources().getColor(R.color.filter_count));
		} else {
			mReceiverName.setHintTextColor(getResources().getColor(R.color.red));
		}

		if (addressFlag) {
			mAddress.setHintTextColor(getResources().getColor(R.color.filter_count));
		} else {
			mAddress.setHintTextColor(getResources().getColor(R.color.red));
		}

		if (detailAddressFlag) {
			mDetailAddress.setHintTextColor(getResources().getColor(R.color.filter_count));
		} else {
			mDetailAddress.setHintTextColor(getResources().getColor(R.color.red));
		}

		// The result is set and the activity finishes only when all three fields are non-empty;
		// otherwise the user stays on the form with the hints recoloured.
		if (nameFlag && addressFlag && detailAddressFlag) {
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("address", address);
			bundle.putString("detailAddress", detailAddress);
			intent.putExtras(bundle);
			intent.setClass(this, OrderFillActivity.class);
			// The caller reads the three strings from the extras under these keys with result code
			// 1; the same keys prefill this form in onCreate.
			setResult(1, intent);
			finish();
		}
	}
}
