/*
 * Gson target for a single-order reply: inherited status fields plus a body wrapping one Order
 * under the key order.
 */
package com.galrovia.main.retbean;

import com.galrovia.main.pojo.Order;
import com.google.gson.annotations.SerializedName;

public class OrderViewBean extends StatusBean{
	
	public static class Body {
		@SerializedName("order")
		public Order pOrder;
	}
	
	@SerializedName("body")
	public Body body;
}
