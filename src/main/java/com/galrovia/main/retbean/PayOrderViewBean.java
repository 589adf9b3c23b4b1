/*
 * Gson target for a payment-order reply. Its body carries two nested objects side by side. One is
 * the pay order with its ids, amount, status and expiry. The other is a block of prepay
 * parameters. All prepay fields are kept as strings exactly as sent, so they can be passed on
 * unchanged.
 */
package com.galrovia.main.retbean;

import com.google.gson.annotations.SerializedName;

public class PayOrderViewBean extends StatusBean {

	public static class Body {
		
		public static class WxPrepayInfo{
			
			@SerializedName("partnerid")
			public String pPartnerid;
			
			@SerializedName("sign")
			public String pSign;
			
			@SerializedName("timestamp")
			public String pTimeStamp;
			
			@SerializedName("appid")
			public String pAppId;
			
			@SerializedName("noncestr")
			public String pNoncestr;
			
			@SerializedName("prepayid")
			public String pPrepayid;
			
			/**
			 * The wire key package maps to pPackage because package is a reserved word in Java.
			 */
			@SerializedName("package")
			public String pPackage;
			
		}
		
		public static class PayOrder {

			@SerializedName("user_id")
			public int pUserId;
			
			@SerializedName("order_id")
			public String pOrderId;
			
			@SerializedName("platform")
			public String platform;

			/**
			 * A long, unlike the string create_order_time, so the two order times arrive in
			 * different forms.
			 */
			@SerializedName("expire_time")
			public long pExpireTime;
			
			@SerializedName("pay_status")
			public int pPayStatus;
				
			@SerializedName("pay_id")
			public int pPayId;
			
			@SerializedName("pay_name")
			public String pPayName;
			
			@SerializedName("client_ip")
			public String pClientIp;
			
			@SerializedName("subject")
			public String pSubject;
			
			@SerializedName("out_trade_no")
			public String pOutTradeNo;
			
			@SerializedName("bank_type")
			public String pBankType;
			
			@SerializedName("notify_url")
			public String pNotifyUrl;
			
			@SerializedName("total_fee")
			public double total_fee;
			
			@SerializedName("order_status")
			public String pOrderStatus;
			
			@SerializedName("create_order_time")
			public String pCreateOrderTime;
			
		}

		@SerializedName("pay_order")
		public PayOrder pPayOrder;
		
		@SerializedName("weixin_prepay_info")
		public WxPrepayInfo pWxPrepayInfo;
	}

	@SerializedName("body")
	public Body body;
}
