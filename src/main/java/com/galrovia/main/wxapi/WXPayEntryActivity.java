package com.galrovia.main.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galrovia.main.R;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.ui.OrderDetailActivity;
import com.galrovia.main.ui.PayActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.WAPreferences;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat pay results. On success it opens the order saved under the current UID's
 * "order_id"/"order_type" keys.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent() calls see this result, not the one that
		// first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {

			if (resp.errCode == 0) {
				LogUtils.d("over");
				// Null when no PayActivity is alive, so there is nothing to close.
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
				// A missing order type reads as "", which parseInt would reject, so it defaults to
				// type 0.
				if ("".equals(order_type)) {
					order_type = "0";
				}
				LogUtils.d("over" + order_id);
				LogUtils.d("over" + order_type);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_type", Integer.parseInt(order_type));
				// The saved order is cleared after reading, so a repeated success response finds
				// empty values.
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
			// Only pay-type responses close this screen.
			finish();
		}
	}
}
