/*
 * Turns a WeChat pay result into the next screen and can also act as a pay screen that starts the
 * payment. When launched with goods extras, showOrder fills the screen and arms the pay button.
 * The button's chain runs send (new order), then prepay, then send again, and finally api.sendReq.
 * WeChat's answer arrives through onNewIntent and reaches onResp. The shared orderId field links
 * the two roles: once set, onResp goes straight to PayDoneActivity instead of reading the saved
 * order keys.
 */
package com.galrovia.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.PayDoneActivity;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.ui.OrderDetailActivity;
import com.galrovia.main.ui.PayActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.GoodInfoResponse;
import unnamed.JsonRequest;
import unnamed.LoginManager;
import unnamed.PayResponse;
import unnamed.RequestQueue;

/**
 * Receives WeChat pay results. On success it opens the order saved under the current UID's
 * "order_id"/"order_type" keys. Version B's screens open it as B's pay screen with the order: goods,
 * count and a new order's address (good_id, good_name, good_count, addr_id), or an unpaid order
 * (order_id, order_createtime, order_amount); WeChat's answer comes back to that screen (singleTop).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	/** B's order being paid: null until a new one is made. */
	private String orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Any WeChat result in the launch intent is routed to onResp here; the good_id check below
		// then decides whether this launch also shows the pay screen.
		api.handleIntent(getIntent(), this);
		if (getIntent().hasExtra("good_id")) {
			showOrder(getIntent());
		}
	}

	private void showOrder(final Intent it) {
		setContentView(R.layout.activity_pay);
		api.registerApp("YOUR_WX_APP_ID");
		// With no count extra the order is for one item.
		final int count = it.getIntExtra("good_count", 1);
		orderId = it.getStringExtra("order_id");
		((TextView) findViewById(R.id.good_name)).setText(it.getStringExtra("good_name"));
		((TextView) findViewById(R.id.count)).setText("x" + count);
		// A known order id means an unpaid order is being resumed, so its time and amount come
		// from the extras and no price request is made.
		if (orderId != null) {
			((TextView) findViewById(R.id.order_id)).setText("订单号:" + orderId);
			((TextView) findViewById(R.id.order_time)).setText("下单时间:"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.getLongExtra("order_createtime", 0) * 1000L));
			showAmount(it.getFloatExtra("order_amount", 0));
		} else {
			// A new order has no amount yet, so the unit price is fetched and multiplied by count,
			// e.g. 12.5 × 3 = 37.5, shown as "合计:37.50元".
			ApiParams.GoodParams pm = new ApiParams.GoodParams();
			pm.goodId = it.getIntExtra("good_id", 0);
			RequestQueue.getInstance().add(new JsonRequest<GoodInfoResponse>("http://api.app.example/good/info",
					AppContext.getInstance().sign(new Gson().toJson(pm)), GoodInfoResponse.class,
					new Response.Listener<GoodInfoResponse>() {
						@Override
						public void onResponse(GoodInfoResponse bean) {
							showAmount(bean.good.price * count);
						}
					}, null));
		}
		findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderId may already hold the id from an earlier submit (set in send), so a
				// second tap reuses that order and only asks for prepay again.
				if (orderId != null) {
					prepay();
					return;
				}
				ApiParams.OrderAddParams p = new ApiParams.OrderAddParams();
				p.token = LoginManager.getInstance().getToken();
				p.goodId = it.getIntExtra("good_id", 0);
				p.addrId = it.getIntExtra("addr_id", 0);
				p.count = count;
				// The submit answer carries an order but no prepay, so send records its id and
				// chains straight into prepay.
				send("http://api.example/v28/order/submit", p);
			}
		});
	}

	private void showAmount(float amount) {
		((TextView) findViewById(R.id.total_price)).setText("合计:" + new DecimalFormat("0.00").format(amount) + "元");
	}

	private void prepay() {
		ApiParams.OrderInfoParams p = new ApiParams.OrderInfoParams();
		p.token = LoginManager.getInstance().getToken();
		p.orderId = orderId;
		send("http://api.example/v28/order/weixin_prepay", p);
	}

	/** A new order's answer goes on to its prepay; the prepay info goes to WeChat. */
	private void send(String url, Object params) {
		// The request body is the Gson JSON of params, signed by AppContext; both order submit and
		// prepay share this handler.
		RequestQueue.getInstance().add(new JsonRequest<PayResponse>(url, AppContext.getInstance().sign(new Gson().toJson(params)),
				PayResponse.class, new Response.Listener<PayResponse>() {
					@Override
					public void onResponse(PayResponse bean) {
						// A failed answer only shows the failure toast and leaves orderId as it
						// was.
						if (!bean.isSuccess()) {
							CmNotification.showMyToast(R.drawable.pay_failed);
						} else if (bean.prepay == null) {
							// Storing the id before prepay lets a later tap or onResp see that
							// this instance owns an order.
							orderId = bean.order.orderId;
							prepay();
						} else {
							api.sendReq(PayActivity.payReq(bean.prepay));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CmNotification.warnForNetworkDown();
					}
				}));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without setIntent, getIntent would keep returning the first launch intent instead of
		// WeChat's answer delivered to this singleTop screen.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// orderId is non-null only when this instance served as the pay screen; for those
		// payments, success skips the saved-order lookup below.
		if (resp.getType() == 5 && resp.errCode == 0 && orderId != null) {
			startActivity(new Intent(this, PayDoneActivity.class));
			finish();
			return;
		}

		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {

			if (resp.errCode == 0) {
				LogUtils.d("over");
				// The static PayActivity instance is closed so the back stack does not return to a
				// paid screen.
				if (PayActivity.Instance != null) {
					LogUtils.d("finish");
					PayActivity.Instance.finish();
				}
				Intent intent = new Intent();
				String order_id = WAPreferences.readPreference(
						WXPayEntryActivity.this,
						"order_detail",
						App.getConfig().getUID() + "order_id");
				String order_type = WAPreferences.readPreference(
						WXPayEntryActivity.this,
						"order_detail",
						App.getConfig().getUID() + "order_type");
				// An empty type falls back to "0" so Integer.parseInt below receives a number.
				if ("".equals(order_type)) {
					order_type = "0";
				}
				LogUtils.d("over" + order_id);
				LogUtils.d("over" + order_type);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_type", Integer.parseInt(order_type));
				// Both keys are removed after reading so a later payment does not reopen this
				// order.
				WAPreferences.deletePreference(WXPayEntryActivity.this,
						"order_detail", App.getConfig()
								.getUID() + "order_id");
				WAPreferences.deletePreference(WXPayEntryActivity.this,
						"order_detail", App.getConfig()
								.getUID() + "order_type");
				LogUtils.d("finish:" + order_type + "ll" + order_id);
				intent.putExtra("detail_from", 1);
				intent.setClass(WXPayEntryActivity.this, OrderDetailActivity.class);
				startActivity(intent);
			} else if (resp.errCode == -1) {
				CmNotification.showMyToast(R.drawable.pay_failed);
			}
			// Every pay-type response ends this activity, whatever its error code.
			finish();
		}
	}
}
