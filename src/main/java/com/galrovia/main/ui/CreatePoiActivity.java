/*
 * Screen for creating a new place: the user types a name, address, opening hours and phone number,
 * picks an area from two wheels, and submits. onCreate resolves the current city's name from the
 * app's city id before any view work, because both the first wheel and the area-table row depend
 * on it. Views, listeners and the title bar must exist before initData fills the wheels. Turning
 * the second wheel sets mCurrentCityName, and confirming the panel writes "city area" into the
 * location field. Submit requires a name, sends all fields as JSON and, on success, hands the
 * created place to App and closes both this screen and the search screen.
 */
package com.galrovia.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.CreatePoiRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;
import com.galrovia.main.wheel.widget.ArrayWheelAdapter;
import com.galrovia.main.wheel.widget.OnWheelChangedListener;
import com.galrovia.main.wheel.widget.WheelView;
import com.google.gson.Gson;

/**
 * 地点创建界面
 */
public class CreatePoiActivity extends BaseActivity implements View.OnClickListener , OnWheelChangedListener {

	private EditText mNameEt;
	private EditText mAddressEt;
	private EditText mTimeEt;
	private TextView mLocEt;
	private EditText mTelEt;
	private WheelView mProviceView;
	private WheelView mCityView;
	/**
	 * Panel holding the two wheels, shown or hidden by tapping the location field.
	 */
	private LinearLayout mCreateRecommendLocation;
	
	protected CreatePoiRetBean mBean;
	private Params.CreatePoi mParam;
	/**
	 * Row of the area table for the current city; chosen by updateProvinces and read by every area
	 * lookup.
	 */
	private int mSelectIndex;
	private String mSelectCity;
	/**
	 * Area currently under the second wheel; combined with mSelectCity when the panel is
	 * confirmed.
	 */
	private String mCurrentCityName;
	/**
	 * Required-field marker beside the name, turned red on an empty submit and reset by any edit
	 * to the name.
	 */
	private TextView mBitianTv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_poi_main);
		int city_id = App.getCurCityId();
		mSelectCity = CityManager.reflectC2N(city_id);
		initView();
		setListener();
		updateActionBar();
		initData();

	}

	private void setListener() {
		mLocEt.setOnClickListener(this);
		mCityView.addChangingListener(this);
	}
	
	private void initData() {
		intiParams();
		mCityView.setCurrentItem(1);
		mProviceView.setVisibleItems(4);
		mCityView.setVisibleItems(4);
		// updateProvinces picks mSelectIndex first, so the area list built by updateCitys reads
		// the matching table row.
		updateProvinces();
		updateCitys();
	}
	
	private void initView() {
		mNameEt = (EditText) findViewById(R.id.et_name);
		mBitianTv = (TextView) findViewById(R.id.tv_bitian);
		mLocEt = (TextView) findViewById(R.id.et_loc);
		mAddressEt = (EditText) findViewById(R.id.et_address);
		mTimeEt = (EditText) findViewById(R.id.et_time);
		mTelEt =  (EditText) findViewById(R.id.et_tel);
		mProviceView = (WheelView)findViewById(R.id.id_city);
		mCityView = (WheelView)findViewById(R.id.id_district);
		mCreateRecommendLocation = (LinearLayout) findViewById(R.id.ll_create_recommend_location);
		mProviceView.initData(this, false);
		mCityView.initData(this, true);
		findViewById(R.id.tv_create_location_cancel).setOnClickListener(this);
		findViewById(R.id.tv_create_location_confirm).setOnClickListener(this);
		findViewById(R.id.changeCity).setOnClickListener(this);
		mNameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the name clears the red warning colour set by an empty submit.
				mBitianTv.setTextColor(CreatePoiActivity.this.getResources().getColor(R.color.filter_count));
			}
		});
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			switch (id){
			case R.id.title_bar_left_menu:
				CreatePoiActivity.this.finish();
				break;
			case R.id.title_bar_right_menu:
				String name = mNameEt.getText().toString();
				// Only the name is checked; an empty name blocks the upload and marks the field
				// red instead.
				if("".equals(name)){
					mBitianTv.setTextColor(getResources().getColor(R.color.red));
				}else{
					upload();
				}
				break;
			case R.id.tv_create_location_cancel:
				mCreateRecommendLocation.setVisibility(View.GONE);
				break;
			case R.id.tv_create_location_confirm:
				mCreateRecommendLocation.setVisibility(View.GONE);
				// For example, city "X" and area "Y" give "X Y" in the location field, which is
				// later sent as poi_area.
				String loc = mSelectCity + " "+ mCurrentCityName;
				mLocEt.setText(loc);
				break;
			case R.id.et_loc:
				int statusLoc = mCreateRecommendLocation.getVisibility();
				// Text fields lose focus and the keyboard closes before the panel toggles; the
				// toggle flips only between visible and gone and leaves any other visibility
				// unchanged.
				lostFocus();
				closeInputMethod();
				if (statusLoc == View.VISIBLE) {
					mCreateRecommendLocation.setVisibility(View.GONE);
				} else if (statusLoc == View.GONE) {
					mCreateRecommendLocation.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	private void updateActionBar() {
		TextView leftIcon = (TextView) findViewById(R.id.tv_left_icon);
		TextView mRightIcon = (TextView) findViewById(R.id.title_bar_right_menu);
		TextView mTitle = (TextView) findViewById(R.id.tv_middle_title);
		leftIcon.setText(getResources().getString(R.string.cancel));
		mTitle.setText(getResources().getString(R.string.create_poi_title));
		mRightIcon.setOnClickListener(CreatePoiActivity.this);
		mRightIcon.setVisibility(View.VISIBLE);
		mRightIcon.setText(getResources().getString(R.string.frag_profile_submit));
		((RelativeLayout) findViewById(R.id.title_bar_left_menu)).setOnClickListener(CreatePoiActivity.this);
	}

	/**
	 * Sends the create request with getRequestParams as its body; only a non-null, successful
	 * reply closes the screens, and a failed request leaves this screen open with no message.
	 */
	private void upload() {
			query(new GsonRequest<CreatePoiRetBean>("http://apiv25.example/v2/article/create_user_poi" ,
					API.getParamsV25(getRequestParams()),
					CreatePoiRetBean.class, new Response.Listener<CreatePoiRetBean>() {

						@Override
						public void onResponse(CreatePoiRetBean bean) {
							if(bean != null && bean.isSuccess()){
								mBean = bean;
								// The created item goes to App.notifyPoiSelected, then the search
								// screen's static instance and this screen are finished.
								App.notifyPoiSelected(bean.body.poiItem);
								SearchPoiActivity.instance.finish();
								updateUI();
							}
						}
						
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
						}
					}));
	}

	protected void updateUI() {
			this.finish();
	}

	/**
	 * Copies each field's current text into mParam at send time, so the last edits are sent;
	 * city_id keeps the value set in intiParams, which must run first or mParam is null.
	 */
	public String getRequestParams() {
		mParam.poi_address = mAddressEt.getText().toString();
		mParam.poi_area = mLocEt.getText().toString();
		mParam.poi_hour = mTimeEt.getText().toString();
		mParam.poi_tel = mTelEt.getText().toString();
		mParam.poi_name = mNameEt.getText().toString();
		return new Gson().toJson(mParam);
	}
	
	private void intiParams() {
		mParam = new Params.CreatePoi();
		// The city id comes from the shared article-creation item, not from the city shown in the
		// wheels.
		mParam.city_id = CreateArticleItem.getInstance().mCurCityCode;       //组织上传参数
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProviceView) {
			updateCitys();
		} else if (wheel == mCityView) {
			String[] city = data[mSelectIndex];
			mCurrentCityName = city[newValue];

		}
	}

	/**
	 * Loads the current row's areas into the second wheel with a 37dp left padding and preselects
	 * index 1, so each row needs at least two entries.
	 */
	private void updateCitys() {
		String[] areas = data[mSelectIndex];
		ArrayWheelAdapter<String> citysAdapter = new ArrayWheelAdapter<String>(this, areas);
		int paddingLeft = SizeFactory.dp2px(37);
		citysAdapter.initPadding(paddingLeft, 0);
		mCityView.setViewAdapter(citysAdapter);
		mCityView.setCurrentItem(1);
		mCurrentCityName = areas[1];
	}
	
	/**
	 * Filled when the activity object is constructed, before onCreate, so it is ready for the
	 * first updateProvinces call.
	 */
	private String[][] data = Helper.cityInfo();
	private void updateProvinces() {
		// Matching is by substring of the city name; a name containing the third checked city
		// gives index 2, and a name matching none leaves mSelectIndex at its previous value (0 at
		// start).
		if (mSelectCity.contains("北京")) {
			mSelectIndex = 0;
		} else if (mSelectCity.contains("上海")) {
			mSelectIndex = 1;
		} else if(mSelectCity.contains("广州")){
			mSelectIndex = 2;
		} else if(mSelectCity.contains("深圳")){
			mSelectIndex = 3;
		} else if(mSelectCity.contains("香港")){
			mSelectIndex = 4;
		}
		// The first wheel holds only the current city, in slot 1 with blank slots around it, so it
		// offers a single fixed choice.
		ArrayWheelAdapter<String> privinceAdapter = new ArrayWheelAdapter<String>(this,  new String[] {"", mSelectCity, "", "" });
		int paddingLeft = SizeFactory.dp2px(95);
		privinceAdapter.initPadding(paddingLeft, 0);
		mProviceView.setViewAdapter(privinceAdapter);
		mProviceView.setCurrentItem(1);
		updateCitys();
	}
	
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active, using the location field's
		// window token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(mLocEt.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void lostFocus() {
		mNameEt.clearFocus();
		mAddressEt.clearFocus();
		mTimeEt.clearFocus();
		mTelEt.clearFocus();
	}
}
