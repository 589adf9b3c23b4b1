/*
 * Shows one order's electronic vouchers, fetched once in onCreate by a signed JSON request built
 * from the "order_id" extra. The response listener fills the views and stores goodInfo, telephone,
 * geoUri and secId. onClick later reads those fields to rebuy, call, open the shop or open a map,
 * so those actions depend on a response having arrived.
 */
package com.galrovia.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import unnamed.ApiParams;
import unnamed.JsonRequest;
import unnamed.AppContext;
import unnamed.CouponResponse;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * 电子券详情页
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private String orderId;
	private TextView orderIdText;
	private TextView orderDateText;
	private TextView goodTitleText;
	private TextView goodAccountText;
	private TextView goodStatusText;
	private TextView couponCodeText;
	private TextView endTimeText;
	private ImageView goodImage;
	private TextView poiNameText;
	private TextView poiAddrText;
	private Button tipsCallButton;
	private Button reBuyButton;
	private TextView captionText;
	private CouponResponse.Good goodInfo;
	/**
	 * Defaults keep the click handlers usable before a response arrives: secId 0, and an empty
	 * geoUri makes the address tap do nothing.
	 */
	private int secId = 0;
	private String geoUri = "";
	private String telephone = "";
	private View poiNameLayout;
	private View addressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("order_id");
		setContentView(R.layout.activity_coupon);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		orderIdText = (TextView) findViewById(R.id.order_id);
		orderDateText = (TextView) findViewById(R.id.order_date);
		goodAccountText = (TextView) findViewById(R.id.good_account);
		goodStatusText = (TextView) findViewById(R.id.good_status);
		goodTitleText = (TextView) findViewById(R.id.good_title);
		couponCodeText = (TextView) findViewById(R.id.coupon_code);
		endTimeText = (TextView) findViewById(R.id.end_time);
		goodImage = (ImageView) findViewById(R.id.good_image);
		poiNameText = (TextView) findViewById(R.id.poi_name);
		poiAddrText = (TextView) findViewById(R.id.poi_addr);
		captionText = (TextView) findViewById(R.id.caption_text);
		poiNameLayout = findViewById(R.id.poi_name_ll);
		poiNameLayout.setOnClickListener(this);
		addressLayout = findViewById(R.id.poi_addr_ll);
		addressLayout.setOnClickListener(this);
		tipsCallButton = (Button) findViewById(R.id.tips_call);
		tipsCallButton.setOnClickListener(this);
		reBuyButton = (Button) findViewById(R.id.re_buy);
		reBuyButton.setOnClickListener(this);
		TextView captionTextView = (TextView) findViewById(R.id.caption);
		captionTextView.getPaint().setFakeBoldText(true);
		TextView poiTitle = (TextView) findViewById(R.id.poi_title);
		poiTitle.getPaint().setFakeBoldText(true);
		fetchCoupon();
	}

	/**
	 * Serializes an OrderParams holding only the order id to JSON with Gson, then returns
	 * AppContext's signed form of that string as the request body.
	 */
	private String buildRequestParam() {
		ApiParams.OrderParams param = new ApiParams.OrderParams();
		param.orderId = orderId;
		Gson serializer = new Gson();
		String json = serializer.toJson(param);
		return AppContext.getInstance().sign(json);
	}

	private void fetchCoupon() {
		String param = buildRequestParam();
		Log.d("CouponActivity", "fetch coupon param:"+param);
		// On error the stack trace is only logged, so the views stay empty and goodInfo stays
		// null.
		JsonRequest<CouponResponse> request = new JsonRequest<CouponResponse>(
				"http://api.example/good/coupon", param, CouponResponse.class,
				new Listener<CouponResponse>() {
					@Override
					public void onResponse(CouponResponse response) {
						Log.d("CouponActivity", "fetch coupon onResponse");
						goodInfo = response.data.good;
						// Only the first phone number is kept; with no phones telephone stays
						// empty.
						if(response.data.phones != null && response.data.phones.size() >= 1){
							telephone = response.data.phones.get(0);
						}
						
						// A map URI is built only when both coordinates are non-empty, e.g. lat
						// "31.2" and lng "121.4" give "geo:31.2,121.4".
						if(response.data.poi != null && !TextUtils.isEmpty(response.data.poi.lat) && !TextUtils.isEmpty(response.data.poi.lng)){
							geoUri = "geo:"+response.data.poi.lat + ","+response.data.poi.lng;
						}
						orderIdText.setText("订单号："+response.data.orderId);
						secId = response.data.secId;
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy.MM.dd");
						// Times arrive in seconds. The 1000L literal makes the product long, so
						// second values above 2,147,483 do not overflow int milliseconds.
						Timestamp tempcreateTime = new Timestamp(response.data.createTime * 1000L);
						orderDateText.setText(""+ format.format(tempcreateTime));
						AppContext.loadImage(response.data.good.imageUrl,
								goodImage);
						goodTitleText.setText(response.data.goodTitle);
						goodAccountText.setText(goodInfo.price+goodInfo.unit+"  "+response.data.account);
						int unUsedCount = 0;
						String vouchers = "";
						// Codes are joined one per line, and each voucher with status 1 counts as
						// unused. For example, statuses 1, 2, 1 give three lines of codes and
						// "2张电子券未使用" in teal.
						for(CouponResponse.Voucher voucher:response.data.vouchers)
						{
							if(TextUtils.isEmpty(vouchers))
								vouchers=voucher.code;
							else
								vouchers += "\n"+voucher.code;
							if(voucher.status == 1)
								unUsedCount += 1;
						}
						couponCodeText.setText(vouchers);
						// With no status-1 voucher, including an empty list, the status reads
						// "已使用".
						if(unUsedCount >= 1){
							goodStatusText.setTextColor(Color.parseColor("#16CFD1"));
							goodStatusText.setText(""+unUsedCount+"张电子券未使用");
						}
						else
							goodStatusText.setText("已使用");
						format = new SimpleDateFormat(
								"yyyy-MM-dd");
						Timestamp tempEndTime = new Timestamp(response.data.expireTime * 1000L);
						endTimeText.setText(format.format(tempEndTime)+"日期前使用");
						// Without a POI the name and address texts are hidden, but their layouts
						// keep their click listeners.
						if(response.data.poi != null){
							poiNameText.setText(response.data.poi.name);
							poiAddrText.setText(response.data.poi.addr);
						}else{
							poiNameText.setVisibility(View.GONE);
							poiAddrText.setVisibility(View.GONE);
						}
						captionText.setText(response.data.caption);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("CouponActivity", "onErrorResponse");
						error.printStackTrace();
					}
				});
		RequestQueue.getInstance().add(request);
	}

	/**
	 * Dispatches by comparing the clicked view with the stored view references.
	 */
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		Log.d("CouponActivity", "onclick:"+v);
		if (v == backButton) {
			this.finish();
		} else if (v == reBuyButton && goodInfo != null) {
			// Rebuy starts only once goodInfo is set; the good's id, category, unit, name and
			// price are passed on as extras.
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra("good_id", goodInfo.goodId);
			intent.putExtra("category",goodInfo.category);
			intent.putExtra("good_unit",goodInfo.unit);
			intent.putExtra("good_name",goodInfo.goodName);
			intent.putExtra("good_price",goodInfo.price);
			startActivity(intent);
		} else if (v == tipsCallButton) {
			// Starts a direct call to the first phone from the response, using the CALL action.
			Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + telephone));
			startActivity(phoneIntent);
		}else if(v == poiNameLayout){
			Intent intent = new Intent(this, ShopActivity.class);
			intent.putExtra("sec_id", secId);
			this.startActivity(intent);
		}else if(v == addressLayout){
			// Opens the map only when the response supplied both coordinates.
			if(!TextUtils.isEmpty(geoUri)){
				Uri X = Uri.parse(geoUri);
				Intent Y = new Intent(Intent.ACTION_VIEW, X);
				startActivity(Y);
			}
		}
	}

}
