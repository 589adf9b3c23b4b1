/*
 * A broadcast receiver that registers the app with the WeChat SDK. Each time a broadcast arrives,
 * it builds an API handle and registers a fixed app ID, without looking at the intent.
 */
package com.galrovia.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The handle is a local variable, so this receiver keeps no reference to it after
		// onReceive returns.
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}
