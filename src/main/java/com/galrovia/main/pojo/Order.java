/*
 * Gson-mapped order with payment and order status, amount, quantity, receiver details, the
 * embedded product and its redemption codes.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	public int pId;
	@SerializedName("order_id")
	public String pOrderId;
	@SerializedName("user_id")
	public int pUserId;
	@SerializedName("order_status")
	public int pOrderStatus;
	@SerializedName("pay_status")
	public int    pPayStatus; 
	@SerializedName("amount")
	public double pAmount;
	@SerializedName("buy_number")
	public int  pBuyNumber;
	@SerializedName("goods_id")
	public int  pGoodsId;
	@SerializedName("pay_way")
	public String pPayWay;
	@SerializedName("create_time")
	public long pCreateTime;
	@SerializedName("update_time")
	public long pUpdateTime;
	@SerializedName("order_type")
	public int    pOrderType;
	@SerializedName("receiver_name")
	public String pReceiverName;
	@SerializedName("receiver_address_region")
	public String pAddressRegion;
	@SerializedName("receiver_address_detail")
	public String pAddressDetail;
	@SerializedName("phone_number")
	public String pPhoneNumber;
	@SerializedName("note")
	public String pNote;
	@SerializedName("trade_no")
	public String pTradeNo;
	/**
	 * Embedded product snapshot; its own lists start empty through the Goods constructor.
	 */
	@SerializedName("goods_info")
	public Goods pGoodsInfo;
	/**
	 * This list has no initializer, so it is null when the reply has no consumer_codes key, unlike
	 * the lists in Goods.
	 */
	@SerializedName("consumer_codes")
	public ArrayList<ConsumerCode> pConsumerCodeList;

}
