/*
 * Shows the order passed in and starts a WeChat payment for it. The WeChat button first stores the
 * order id and type in preferences under keys prefixed with the user id. It then asks the server
 * for prepay info through query, with the fields signed by API.getParamsV25. A usable answer
 * becomes a PayReq handed to the WeChat API, and the payment result is handled outside this
 * screen. The static Instance points at the live screen and is cleared only by that same screen
 * when it is destroyed.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Order;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.PayOrderViewBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 订单支付页面: pays the order of the "order_info" extra with WeChat. The server gives the order's
 * WeChat prepay info, which is handed to WeChat; WeChat's answer reaches wxapi.WXPayEntryActivity,
 * which reads the order kept under "order_detail" &lt;uid&gt;order_id / &lt;uid&gt;order_type.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	/** The live pay screen, or null; WXPayEntryActivity finishes it once the order is paid. */
	public static PayActivity Instance = null;

	private Order mOrder;
	private IWXAPI mWxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		Instance = this;
		// order_info has to be a Serializable Order extra; the labels below dereference it and its
		// goods info, so a missing order throws during onCreate.
		mOrder = (Order) getIntent().getSerializableExtra("order_info");
		mWxApi = WXAPIFactory.createWXAPI(this, API.WX_APP_ID);
		mWxApi.registerApp(API.WX_APP_ID);

		((TextView) findViewById(R.id.tv_middle_name)).setText(R.string.order_pay);
		((TextView) findViewById(R.id.tv_pay_goods_name)).setText(mOrder.pGoodsInfo.pTitle);
		((TextView) findViewById(R.id.tv_pay_amount)).setText(Helper.d2i(mOrder.pAmount) + "元");
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.tv_pay_weixin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_pay_weixin) {
			pay();
		} else {
			finish();
		}
	}

	private void pay() {
		String uid = "" + App.getConfig().getUID();
		// The order is stored before the request is sent, so it is on record even when the prepay
		// call fails; the uid prefix keeps different accounts' orders apart.
		WAPreferences.writePreference(this, WAPreferences.ORDER_DETAIL, uid + "order_id", mOrder.pOrderId);
		WAPreferences.writePreference(this, WAPreferences.ORDER_DETAIL, uid + "order_type", "" + mOrder.pOrderType);
		Params.OrderViewParam param = new Params.OrderViewParam();
		param.access_token = App.getConfig().getUserToken();
		param.order_id = mOrder.pOrderId;
		// The prepay request carries only the user token and the order id, as JSON inside the
		// signed form fields.
		query(new GsonRequest<PayOrderViewBean>("https://apiv25.shop.example/v28/order/weixin_prepay",
				API.getParamsV25(new Gson().toJson(param)), PayOrderViewBean.class,
				new Response.Listener<PayOrderViewBean>() {
					@Override
					public void onResponse(PayOrderViewBean bean) {
						// A failed status, an empty body or missing prepay info each show the
						// pay-failed toast, and nothing is sent to WeChat.
						if (!bean.isSuccess() || bean.body == null || bean.body.pWxPrepayInfo == null) {
							CmNotification.showMyToast(R.drawable.pay_failed);
							return;
						}
						mWxApi.sendReq(payReq(bean.body.pWxPrepayInfo));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CmNotification.warnForNetworkDown();
					}
				}));
	}

	/** WeChat's pay request made from the server's prepay info (also B's pay screen, wxapi.WXPayEntryActivity, sends it). */
	public static PayReq payReq(PayOrderViewBean.Body.WxPrepayInfo info) {
		// Copies each prepay field from the server one for one, sign included, without changing
		// any of them.
		PayReq req = new PayReq();
		req.appId = info.pAppId;
		req.partnerId = info.pPartnerid;
		req.prepayId = info.pPrepayid;
		req.packageValue = info.pPackage;
		req.nonceStr = info.pNoncestr;
		req.timeStamp = info.pTimeStamp;
		req.sign = info.pSign;
		return req;
	}

	@Override
	public void onDestroy() {
		// The reference is cleared only if it still points here, so a newer pay screen created
		// before this one is destroyed stays reachable.
		if (Instance == this) {
			Instance = null;
		}
		super.onDestroy();
	}
}
