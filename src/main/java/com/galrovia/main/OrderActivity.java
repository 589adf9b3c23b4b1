/*
 * Shows an order form for one good whose id, name, unit, price and category come from the
 * launching Intent. The user can change the quantity and, when the category is not 0, pick a
 * delivery address; paying then starts WXPayEntryActivity with the good, address and count. Signed
 * JSON requests fetch the address and good details, and their callbacks write into the same fields
 * (addrId, goodName, goodPrice) that onClick and goToPay read. If the user is not logged in,
 * paying opens LoginActivity and sets payPending, and onResume retries the payment when the user
 * returns. Address screens report back through onActivityResult with request code 1 for adding and
 * 2 for changing.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.wxapi.WXPayEntryActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.DecimalFormat;

import unnamed.AddrInfo;
import unnamed.AddrListResponse;
import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.JsonRequest;
import unnamed.GoodInfoResponse;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import com.google.gson.Gson;
import unnamed.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderActivity";
	private ImageView backButton;
	private TextView nameText;
	private TextView priceText;
	private TextView unitText;
	private TextView totalPriceText;
	private ImageView plusButton;
	private ImageView minusButton;
	private Button payButton;
	private TextView countText;
	/**
	 * count starts at 1 and the minus button never lowers it below 1, so totals are always
	 * computed for at least one item.
	 */
	private int count = 1;
	private int goodId;
	private String goodName;
	private float goodPrice;
	/**
	 * Category 0 means no address is needed: the address view stays hidden and paying skips the
	 * address check.
	 */
	private int category;
	private View addAddrView;
	private TextView addAddrText;
	private TextView addrNameText;
	/**
	 * 0 means no address is chosen; setAddress sets it, and payment for a category other than 0 is
	 * refused while it is 0.
	 */
	private int addrId = 0;
	/**
	 * Set once an address has been added through request code 1; after that, tapping the address
	 * view reopens AddAddrActivity with the current id instead of the address list.
	 */
	private boolean justAddedAddr = false;
	/**
	 * Set when paying was blocked by a missing login, so onResume can continue the payment after
	 * LoginActivity returns.
	 */
	private boolean payPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		// Missing extras default to 0, so a launch without a category behaves as category 0 and
		// hides the address section.
		goodId = it.getIntExtra("good_id", 0);
		category = it.getIntExtra("category", 0);
		goodName = it.getStringExtra("good_name");
		String goodUnit = it.getStringExtra("good_unit");
		goodPrice = it.getFloatExtra("good_price", 0);
		Log.d(TAG, "goodName:" + goodName);
		Log.d(TAG, "mGoodPrice:" + goodPrice + ", mCategory:" + category);
		setContentView(R.layout.activity_order);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		TextView barTv = (TextView) findViewById(R.id.order_title);
		barTv.getPaint().setFakeBoldText(true);

		addAddrView = findViewById(R.id.add_addr);
		// addAddrText and addrNameText are only looked up in this branch, and setAddress uses
		// them, so loadAddress is only started here.
		if (category == 0) {
			addAddrView.setVisibility(View.GONE);
		} else {
			addAddrView.setVisibility(View.VISIBLE);
			addAddrView.setOnClickListener(this);
			addAddrText = (TextView) findViewById(R.id.add_addr_tv);
			addAddrText.getPaint().setFakeBoldText(true);

			addrNameText = (TextView) findViewById(R.id.addr_name);
			addrNameText.getPaint().setFakeBoldText(true);

			loadAddress();
		}

		// load good info
        nameText = (TextView) findViewById(R.id.name);
        // When no name was passed, the good is fetched by id and the callback fills in name, unit,
        // price and total; otherwise the Intent values are shown as given.
        if (!TextUtils.isEmpty(goodName)) {
    		nameText.setText(goodName);	
        } else {
        	loadGoodInfo(goodId);
        }
		
		priceText = (TextView) findViewById(R.id.price);
		priceText.setText(goodPrice + "");
		unitText = (TextView) findViewById(R.id.unit);
		if (!TextUtils.isEmpty(goodUnit)) {
			unitText.setText(goodUnit);
		}

		totalPriceText = (TextView) findViewById(R.id.total_price);
		// The first total is the unit price for count 1; a price of 12.5 shows "合计:12.5元", without
		// the two-decimal format used after later changes.
		totalPriceText.setText("合计:" + goodPrice + "元");

		plusButton = (ImageView) findViewById(R.id.plus);
		plusButton.setOnClickListener(this);
		minusButton = (ImageView) findViewById(R.id.minus);
		minusButton.setOnClickListener(this);
		payButton = (Button) findViewById(R.id.good_go_pay);
		payButton.setOnClickListener(this);

		countText = (TextView) findViewById(R.id.goodcount);
		countText.setText(count + "");
	}

	/**
	 * Passes the good id, address id, name and count; the price is not sent.
	 */
	private void goToPay() {
		Intent it = new Intent(OrderActivity.this, WXPayEntryActivity.class);
		it.putExtra("good_id", goodId);
		it.putExtra("addr_id", addrId);
		it.putExtra("good_name", goodName);
		it.putExtra("good_count", count);
		startActivity(it);
	}

	/**
	 * A null address resets addrId to 0 and shows the add-address prompt; otherwise the id is kept
	 * for payment and the name, phone, and province plus city plus street are shown in the address
	 * block.
	 */
	private void setAddress(AddrInfo addr) {
		if (addr == null) {
			addrId = 0;
			addAddrText.setVisibility(View.VISIBLE);
			findViewById(R.id.addr_ll).setVisibility(View.GONE);
		} else {
			addrId = addr.id;
			addrNameText.setText(addr.name);
			TextView aTv = (TextView) findViewById(R.id.add_addr_phone);
			aTv.setText(addr.phone);
			TextView dTv = (TextView) findViewById(R.id.add_addr_desc);
			String desc = addr.province + addr.city + " " + addr.address;
			dTv.setText(desc);

			addAddrText.setVisibility(View.GONE);
			findViewById(R.id.addr_ll).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requests the user's recent address with the login token; the loading indicator is dismissed
	 * on both success and error.
	 */
	private void loadAddress() {
		Log.d(TAG, "getRecentAddr ");
		LoadingManager.getInstance().show();

		ApiParams.AddrParams params = new ApiParams.AddrParams();
		params.token = LoginManager.getInstance().getToken();

		String content = new Gson().toJson(params);
		String s = AppContext.getInstance().sign(content);
		RequestQueue.getInstance().add(
				new JsonRequest("http://api.app.example/address/get_address", s,
						AddrListResponse.class, new Response.Listener<AddrListResponse>() {

							@Override
							public void onResponse(AddrListResponse bean) {
								LoadingManager.getInstance().dismiss();

								Log.d(TAG, "bean.hav_address:" + bean.hasAddress);
								// Only a hasAddress value of 1 fills in the address; any other
								// value leaves addrId at 0, so the user must add one.
								if (bean.hasAddress == 1) {
									setAddress(bean.address);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								LoadingManager.getInstance().dismiss();
							}
						}));
	}

	/**
	 * Serializes the good id to JSON and returns the signed string used as the request body.
	 */
	private String buildGoodRequest(int id) {
		ApiParams.GoodParams pm = new ApiParams.GoodParams();
		pm.goodId = id;
		
		String content = new Gson().toJson(pm);
		return AppContext.getInstance().sign(content);	
	}
	
	private void loadGoodInfo(int id) {
		String content = buildGoodRequest(id);
		
		JsonRequest request = new JsonRequest("http://api.app.example/good/info",
				content, GoodInfoResponse.class, new Response.Listener<GoodInfoResponse>() {

					@Override
					public void onResponse(GoodInfoResponse bean) {
						// The server response overwrites the id, name and price, so later payments
						// and totals use the server values.
						goodId = bean.good.id;
						goodName = bean.good.name;
						nameText.setText(bean.good.name);
						unitText.setText(bean.good.unit);
						goodPrice = bean.good.price;
						priceText.setText(goodPrice + "");
						DecimalFormat df = new DecimalFormat("0.00");
						// The total is count times price with two decimals; for example, 3 × 4.5
						// gives "13.50".
						totalPriceText.setText("合计:" + df.format(count * goodPrice) + "元");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse");
						error.printStackTrace();
					}
				});
		RequestQueue.getInstance().add(request);	
	}

	/**
	 * When the user is not logged in, returns false, opens LoginActivity and marks the payment as
	 * pending; when logged in, clears any pending mark.
	 */
	private boolean ensureLoggedIn() {
		boolean loggedIn = true;
		if (!LoginManager.getInstance().isLoggedIn()) {
			Intent it = new Intent();
			it.setClass(OrderActivity.this, LoginActivity.class);
			startActivity(it);
			
			loggedIn = false;
			payPending = true;
		} else {
			payPending = false;
		}
		
		return loggedIn;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before the check, so one return from login triggers at most one
		// payment attempt; the address condition mirrors the check in onClick.
		if (payPending) {
			payPending = false;			
			if (LoginManager.getInstance().isLoggedIn() && (category == 0 || addrId != 0)) {
				goToPay();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult requestCode:" + requestCode
				+ ", resultCode: " + resultCode);
		// A cancelled child result leaves the current address untouched.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == 1) {
			Log.d(TAG, "Add addr ok");
			// Both request codes read the AddrInfo from the "addr" entry of the "extra_addr_info"
			// bundle; only code 1 marks it as just added.
			Bundle bundle = data.getBundleExtra("extra_addr_info");
			AddrInfo addr = (AddrInfo) bundle.getSerializable("addr");
			setAddress(addr);

			justAddedAddr = true;
		} else if (requestCode == 2) {
			Log.d(TAG, "change addr ok");
			Bundle bundle = data.getBundleExtra("extra_addr_info");
			AddrInfo addr = (AddrInfo) bundle.getSerializable("addr");
			setAddress(addr);
		}
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		Log.d(TAG, "onclick:" + view);
		if (view == backButton) {
			finish();
		} else if (view == payButton) {
			if (!ensureLoggedIn()) {
				return;
			}
			
			// Goods with a category other than 0 need an address before payment; the toast asks
			// the user to add one.
			if (category != 0 && addrId == 0) {
				Toast.makeText(this, "请添加地址", Toast.LENGTH_SHORT).show();
				return;
			}
			goToPay();
		} else if (minusButton == view) {
			if (count > 1) {
				count--;
				countText.setText(count + "");
				DecimalFormat df = new DecimalFormat("0.00");
				totalPriceText.setText("合计:" + df.format(count * goodPrice) + "元");
			}
		} else if (plusButton == view) {
			count++;
			countText.setText(count + "");
			DecimalFormat df = new DecimalFormat("0.00");
			totalPriceText.setText("合计:" + df.format(count * goodPrice) + "元");
		} else if (addAddrView == view) {
			Log.d(TAG, "mJustAdd:" + justAddedAddr + ", mAddrId:" + addrId);
			// A freshly added address reopens AddAddrActivity with its id, no address opens an
			// empty AddAddrActivity, and a loaded address opens AddrListActivity to change it.
			if (justAddedAddr) {
				Intent it = new Intent();
				it.setClass(OrderActivity.this, AddAddrActivity.class);
				it.putExtra("extra_addr_id", addrId);
				startActivityForResult(it, 1);
			} else if (addrId == 0) {
				Intent it = new Intent();
				it.setClass(OrderActivity.this, AddAddrActivity.class);

				startActivityForResult(it, 1);
			} else {
				Intent it = new Intent();
				it.setClass(OrderActivity.this, AddrListActivity.class);
				it.putExtra("extra_addr_id", addrId);
				startActivityForResult(it, 2);
			}
		}
	}
}
