/*
 * Gson-mapped redemption code tied to an order. Unlike most timestamps in these models, its
 * creation and expiry times are kept as strings.
 */
package com.galrovia.main.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerCode implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("consumer_code")
	public String pConsumerCode;
	@SerializedName("order_id")
	public String pOrderId;
	@SerializedName("is_used")
	// 是否被消费
	public int pIsUsed;
	@SerializedName("created_at")
	public String pCreatedAt;
	@SerializedName("expired_time")
	public String pExpiredTime;
}
